/*
 * Runs the server-level device tasks: a multi-page wizard that configures storage node libraries
 * either as SCSI/NDMP devices or as silo controllers, a scan-for-devices dialog, and a verify
 * action. ConfigureServerAction builds the wizard's starting data from the server's storage node
 * resources and then reacts to wizard events. Selecting a table row copies it into detail fields,
 * edits in those fields are written back into the row found by its hidden key, and Next, Back and
 * Start check pages and steer the page order. On Start it first creates rows marked as new storage
 * nodes, then sends one configuration message with a parameter list per row, and shows the result
 * on the last page. Two flags, selectingInTable and updatingField, stop the row-to-field and
 * field-to-row copies from setting each other off, and static helpers shared by both action
 * classes find the storage node implied by the navigation selection and create storage node
 * resources.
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
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class contains all actions under the servers
 **/
public class DevicesCnfNWServerActions
{
    /**
     * An action class to configure the server
     **/
    public static class ConfigureServerAction extends BasicAction implements GtActionListener
    {
        /**
         * Created in invoke; the event handlers and helpers dereference it without a null check,
         * so they rely on invoke having built the wizard first.
         */
        private  GwtWizard   wizard;
        /**
         * Starting wizard data from getWizardInstance, kept from the last invoke; the handlers
         * read live values through the wizard panel rather than from this object.
         */
        private  GtObject    wizardinstance;
	/**
	 * True only while handleTableSelection copies a selected row into the detail fields.
	 * dataChanged and scan-type events fired during that copy are then not written back into the
	 * table, which would otherwise echo the same values into the row.
	 */
	private  boolean     selectingInTable;
	/**
	 * True only while handleComponentAction writes an edited row back and restores the selection.
	 * The selectionChanged event this causes is then ignored, so the detail fields are not
	 * reloaded in the middle of an edit.
	 */
	private  boolean    	 updatingField;

	/**
	 * Set when leaving page_one: false for the SCSI/NDMP choice, true for any other choice. It
	 * picks the table page, the configuration routine used on Start and the page offset used when
	 * handling selections during Next.
	 */
	private boolean isSilo = false;
	/**
	 * Read from page_one's enable_new_device when Start is pressed (true only for the string Yes)
	 * and sent as enable_device in each configuration and test query.
	 */
	private boolean enableNewDevice = false;
	/**
	 * Reset to null on every Start. It holds the exception from creating nodes or sending the
	 * configuration, and decides between the success and failure text on the finish page.
	 */
	private Exception configError= null;
	/**
	 * Finish-page texts, localized once when the class loads. The failure text is a prefix to
	 * which the exception's message is appended.
	 */
	private static String finishPageSuccessMessage = null;
	private static String finishPageFailMessage = null;

	/**
	 * Navigation node captured in performAction. Queries take the current server name from its
	 * service provider and dialogs are shown through it.
	 */
	private NavigationNode node = null;
	/**
	 * True only while a Next press is handled. Selection events raised then are treated as
	 * belonging to the page being entered rather than the page still reported as current.
	 */
	boolean movingToNextPage = false;

	/**
	 * Column holding each row's key as a decimal string. Rows are found and reselected by this
	 * key, not by name, because names repeat on page four (one row per controller) and the name
	 * itself can be the field being edited.
	 */
	static final String HIDDEN_KEY = "hidden_key";
	 /**
	  * Boolean column set only on rows added with the create-storage-node button. Such rows get an
	  * editable name field and are created as resources on Start before configuration.
	  */
	 static final String NEW_STORAGE_NODE = "new storage node";

	static {
	      finishPageSuccessMessage = I18N.JI18N(
		          17319,
		          "The Configuration All Libraries process has " +
		          "started.\n\nPlease see the Monitoring->log screen for its status.");
	    
	      finishPageFailMessage = I18N.JI18N(
		          17320, "Error:\n\n");
	}

	/**
	 * Lets a caller supply its own label, icon, menu, toolbar and popup placement.
	 */
	public ConfigureServerAction(String name, String iconRootName, NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation)
        { super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation); }

        /**
         * Default placement: an entry under the task menu nested in the server configuration
         * submenu, a popup menu entry, and no toolbar location.
         */
        public ConfigureServerAction()
        {
            super(NetWorkerConstants.GTV_CONFIGURE_ALL_LIBRARIES, null,
                 new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60, 40,
                                       new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_SERVER_CONFIG, 60, 0)),
                 null,
                 new MenuLocation(70, 10));
        }

	public boolean hasEllipsis()
        { return true; }


	/**
	 * Succeeds unless reading page_three's selected controller-count field throws; the count's
	 * value itself is not checked here. A failure is shown in an exception dialog and reported as
	 * false so the caller can cancel the page move.
	 */
	public boolean checkSiloControllerCount() {
	    try {
		wizard.getPanel().getAttr("page_three.sel_silo_controller_count");
		return true;
	    } catch (Exception ex) {
	       GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
	       return false;
	    }
	}


	/**
	 * Scans every row whose configure box is checked and stops at the first one with no name value
	 * or an empty name. It then cancels the wizard event that triggered the check, shows an error
	 * and returns false. A null row list passes. Example: rows [configure=false, name=""] and
	 * [configure=true, name="sn1"] pass, since unchecked rows are skipped.
	 */
	public boolean checkNewStorageNodeNames(GtActionEvent e, GtValueList rows) {

	    if (rows == null) {
		return true;
	    }
	    for (int i = 0; i < rows.size(); i++) {
		GtAttrList tabAttrList = rows.valueAt(i).getAttrListValue();
		if (tabAttrList.getAttr("configure").getValueList().valueAt(0).
		    getBooleanValue()) {
		    GtValue val = tabAttrList.getSingleValueForAttr("name");
			if (val == null || val.getStringValue().equals("")) {
			    e.cancelEvent();
			    GwtDialog.exceptionDialog(node.getServiceProvider(), new Exception(I18N.JI18N(
				    17321,
				    "Storage Nodes must have a name")));
			    return false;
			}
		}
	    } // for
	    return true;

	}

	/**
	 * Counts rows with configure checked. With a count of zero, which a null list also gives, it
	 * cancels the event, shows an error and returns false. Example: three rows all unchecked give
	 * cnt 0, and the Next or Start press does not go ahead.
	 */
	public boolean checkStorageNodesSelected(GtActionEvent e,
						 GtValueList rows) {

	    int cnt = 0;
	    if (rows != null) {

		for (int i = 0; i < rows.size(); i++) {
		    GtAttrList tabAttrList = rows.valueAt(i).getAttrListValue();
		    if (tabAttrList.getAttr("configure").getValueList().valueAt(0).
			getBooleanValue()) {
			cnt++;
		    }

		}
	    }
	    if (cnt == 0) {
		e.cancelEvent();
		GwtDialog.exceptionDialog(node.getServiceProvider(), new Exception(I18N.JI18N(65005,
								 "No Storage Nodes are selected for configuration")));
		return false;
	    }
	    return true;
	}



        /**
         * Single entry point for every wizard event. Each branch matches on the command string.
         * The silo connectivity test at the end is checked on the component name instead, after
         * whichever branch ran.
         */
        public void gtActionPerformed(GtActionEvent e)
	{

           // Sign-on notifications need no handling in this wizard.
           if (e.getCommand().equals("info_signed_on"))
            { return; }

	    else if (e.getCommand().equals("selectionChanged"))
	    {
		// Only table selections matter here. The guard skips the reload when the selection change
		// came from handleComponentAction restoring the edited row's selection.
		if (e.getSource() instanceof TableGtAttrDisplay) {
		     if (!updatingField) {
			selectingInTable = true;
			handleTableSelection();
			selectingInTable = false;

			if (((NetWorkerResourceNode) node).isNW742() == false) {

			    // persistent names are read-only on older servers
			    GtAttrList al = new GtAttrList();
			    al.addAttr (new GtAttr("flags", new GtValue("ro")));
			    wizard.getPanel().updateMeta(new GtAttr(
				   "page_two.sel_use_persistent_names", new GtValue(al)));
			    wizard.getPanel().updateMeta(new GtAttr(
				   "page_three.sel_use_persistent_names", new GtValue(al)));
			}
		     }
		}
	    }
            else if (e.getCommand().equals("dataChanged")) {
		// Field edits are copied into the selected row, except while the fields are being filled
		// from a new selection.
		if (!selectingInTable) {
		     handleComponentAction(e.getSource());
		}
	    }
	    else if (e.getCommand().equals(GwtWizard.NEXT_BUTTON))
	    {
		// Set before any page logic so selection events raised while the wizard moves are handled
		// for the page being entered. Every exit from this branch clears it again.
		movingToNextPage = true;

		// Leaving page_one picks the path. SCSI/NDMP sets the next active page to index 1 and
		// relabels Next as the start button, because that table page is the last input page on
		// that path. Any other choice goes to index 2 for the silo pages.
		if (wizard.getPageName(wizard.
				       getCurrentPage()).equals("page_one")) {

		    GtObject newObj = wizard.
			getPageObject(wizard.getCurrentPage(),
				      null);

		    GtAttrList al = newObj.getAttrList();
		    String auto_or_silo = al.getSingleValueForAttr("auto_or_silo").getStringValue();

		    if (auto_or_silo.equals("SCSI/NDMP")) {
			wizard.setNextActivePage(1);
			wizard.setNextButtonName(NetWorkerConstants.GTV_START_CONFIGURATION_BTN_NAME);
			isSilo = false;
		    }
		    else
		    {
			wizard.setNextActivePage(2);
			isSilo = true;
		    }
		} // page one
		else if (wizard.getPageName(wizard.
					    getCurrentPage()).equals("page_three"))
		{
		    // Leaving page_three needs named rows, at least one checked row and a readable
		    // controller count. Each failure clears the flag and stays on the page. The first two
		    // checks cancel the event themselves; the count check only reports, so the event is
		    // cancelled here.
		    if(!checkNewStorageNodeNames(e, getTableRows(2, false))) {
			movingToNextPage = false;
			return;
		    }

		    if (!checkStorageNodesSelected(e, getTableRows(2, false))) {
			movingToNextPage = false;
			return;
		    }
		    // check if the number for page 3 ,   silo_controller_count
		    // is defined.
		    if (!checkSiloControllerCount()) {
			e.cancelEvent();
			movingToNextPage = false;
			return;
		    }
		    // Page four is the last silo input page, so Next becomes the start button, and its
		    // table is rebuilt from the current page_three counts on every pass.
		    wizard.setNextButtonName(NetWorkerConstants.GTV_START_CONFIGURATION_BTN_NAME);
		    recreatePageFour();


		}

		// Preselects a row on the page being entered so its details show at once.
		setSelectionForNextPage(wizard.getPageName(wizard.
							   getCurrentPage()));
		movingToNextPage = false;

	    }
	    else if (e.getCommand().equals(GwtWizard.BACK_BUTTON))
	    {
		// Going back from page_three also needs a readable controller count; otherwise the move is
		// cancelled.
		if (wizard.getPageName(
			wizard.getCurrentPage()).equals("page_three")) {
		    if (!checkSiloControllerCount()) {
			e.cancelEvent();
			return;
		    }
		}
		// Going back restores the plain Next label, which the forward path may have changed to the
		// start label. The finish page keeps whatever label it has.
		if (!wizard.isFinishPage())
		    wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
	        // Next is re-enabled because a failed configuration disables it.
	        wizard.setButtonEnabled(GwtWizard.NEXT_BUTTON, true);

	    }
	    else if (e.getCommand().equals(NetWorkerConstants.GTV_START_CONFIGURATION_BTN_NAME))
	    {

		// Start configuration: check the input, create new storage nodes, send the configuration,
		// then show the outcome on the finish page.
		String errString = null;
		// check if there are storage nodes selected for configuring.
		configError = null;
		// On the SCSI/NDMP path Start is pressed on page_two, so that table is checked here and
		// the wizard is pointed at page index 4. The silo path was already checked when leaving
		// page_three.
		if (wizard.getPageName(wizard.
				       getCurrentPage()).equals("page_two")) {

		    if(!checkNewStorageNodeNames(e,
						 getTableRows(1, false))) {
			return;
		    }

		    if (!checkStorageNodesSelected(e, getTableRows(1, false))){
			return;
		    }

		    wizard.setNextActivePage(4);



		}

		// page_one's enable_new_device field holds an attribute list whose single value is the
		// chosen string; only Yes enables new devices.
		GtAttr at = wizard.getPanel().
		    getAttr("page_one.enable_new_device");
		GtAttrList al = at.getValueList().valueAt(0).getAttrListValue();

		if (al.getSingleValueForAttr("enable_new_device").getStringValue().equals("Yes")) {
		    enableNewDevice = true;
		}
		else
		    enableNewDevice = false;

		// Nodes are created before the configuration is sent, since the configuration names them.
		// An exception from either step skips the rest and is kept in configError for the finally
		// block.
		if (isSilo) {
		    try {
			createNewStorageNodes(2); // table on page_three
			configureSilo();
		    } catch (Exception exc) {
			configError = exc;
		    }
		    finally {
		    // On success Back and Cancel are disabled, because the configuration request has
		    // already gone to the server. On failure Next is disabled and the exception message
		    // follows the error prefix.
		    if (configError == null) {
			wizard.setButtonEnabled(GwtWizard.BACK_BUTTON, false);
			wizard.setButtonEnabled(GwtWizard.CANCEL_BUTTON, false);
			errString = finishPageSuccessMessage;
		    }
		    else {
			wizard.setButtonEnabled(GwtWizard.NEXT_BUTTON, false);
			errString = finishPageFailMessage + configError.getMessage();
			}
		    } // finally
		} else {
		    // The SCSI/NDMP path does the same with the page index 1 table and the SCSI/NDMP
		    // configuration.
		    try {
			createNewStorageNodes(1);
			ConfigureSCSI_NDMP();
		    } catch (Exception exc) {
			configError = exc;
		    }
		    finally {
		    if (configError == null) {
			wizard.setButtonEnabled(GwtWizard.BACK_BUTTON, false);
			wizard.setButtonEnabled(GwtWizard.CANCEL_BUTTON, false);
			errString = finishPageSuccessMessage;
		    }
		    else {
			wizard.setButtonEnabled(GwtWizard.NEXT_BUTTON, false);
			errString = finishPageFailMessage + configError.getMessage();
			}
		    } // finally

		} // else
		// The finish page shows either the success text or the error text built above.
		setFinalPageMessage(errString);

	    } // config
	    else if (e.getCommand().equals("scsi") ||
		     e.getCommand().equals("ndmp")) {


		// A scan-type radio change is stored in the row like any other edit.
		if (!selectingInTable) {
		     handleComponentAction(e.getSource());
	        }

		// The NDMP user name and password fields become editable only when ndmp is chosen.
		enableUserPswdControls(e.getCommand().equals("ndmp"));
	    }
	    else if (e.getCommand().equals(
			 NetWorkerConstants.GTV_STORAGE_NODE_BTN_NAME))
	    {
		// The create-storage-node button adds a new row to the current page's table.
		handleCreateStorageNodeAction(e.getSource());

	    } // end of create_storage_node

           // Checked on every event, whatever the command was, after the branches above have run.
           if (e.getName().equals("page_four.test _Silo_connectivity")) {
	       testSiloConnectivity();
	   }
        } // end of action performed



	/*
	 * Set message on page_five
	 */

	private void setFinalPageMessage(String message) {
	    // Replaces the meta of page_five's sel_name field so it shows the message as a 20-row text
	    // area that fills vertically.
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("rows", new GtValue(20)));
	    al.addAttr(new GtAttr("text", new GtValue(message)));
	    al.addAttr(new GtAttr("fill", new GtValue("vertical")));
	    wizard.getPanel().updateMeta(new GtAttr("page_five.sel_name", new GtValue(al)));
	}


	/**
	 * Find if there exists a value in the value list with the
	 * specified name.
	 * @param vl The value list to be iterated
	 * @param name the name value to be found
	 */

	private GtValue findValue(GtValueList vl, String name)
	{
	    // Linear search that returns the first row whose name equals the given name. Returns null
	    // for a null list or when nothing matches.
	    if (vl == null) {
		return null;
	    }

	    int lenght = vl.size();
	    for (int i = 0; i < lenght; i++)	{
		GtValue value = vl.valueAt (i);
		GtAttrList al = value.getAttrListValue();
		String nameValue = (al.findSingleValueForAttr("name")).getStringValue();
		if (nameValue.equals(name)) {
		    return value;
		}
	    }
	    return null;

	} // findValue


	/** 
	 * Page four is same as page three except that there is a duplicate row for each silo controller
	 * count selected on page 3.
	 */
	private void recreatePageFour() {
	    
	    // Builds page four's rows. Each configured page_three row with a positive
	    // silo_controller_count gives that many rows carrying the node's name. Existing page four
	    // rows with that name are reused in order, and each is removed from rows4 once taken, so
	    // the next copy finds the following one. When none is left, a fresh row is made with the
	    // name and the default controller type. Hidden keys are renumbered 0, 1, 2 across the
	    // whole table. Example: node a with count 2 and one existing row, plus node b with count 1
	    // and no row, gives a(existing, key 0), a(new, key 1), b(new, key 2).
	    GtValueList rows3 = getTableRows(2, false);
	    GtValueList rows4 = getTableRows(3, false);
	    String table4 = "page_four.configure_table";

	    GtAttr ga = wizard.getPanel().getAttr(table4);

	    GtValueList vl = new GtValueList();

	    int hkIndex =0;
	    for (int i = 0; i < rows3.size(); i++) {

		   GtAttrList tabAttrList = rows3.valueAt(i).getAttrListValue();
		   int controllerCount = tabAttrList.getSingleValueForAttr("silo_controller_count").getIntValue();

		   boolean isConfigure = tabAttrList.getAttr("configure").getValueList().valueAt(0).getBooleanValue();
		   // Unchecked rows and rows with a count of zero produce no controller rows.
		   if (controllerCount > 0  && isConfigure) {
		       String storageNodeName = tabAttrList.getSingleValueForAttr("name").getStringValue();
		       for (int j = 0; j < controllerCount; j++) {
			   String hidden_key = storageNodeName + j;
			   GtValue value = findValue(rows4, storageNodeName);
			   GtAttrList alTable = null;
			   if (value != null) {
			       alTable= value.getAttrListValue();
			       // remove the value so that it is not found again.
			       rows4.removeElement(value);
			   }
			   else {
			       alTable = new GtAttrList();
			       alTable.addAttr(new GtAttr("name", new GtValue(storageNodeName)));
			       alTable.addAttr(new GtAttr("silo_controller_type", new GtValue("ACSLS Silo (StorageTek)")));
			   }
			   alTable.addAttr(new GtAttr(HIDDEN_KEY, new GtValue(Integer.toString(hkIndex++))));
			   vl.addValue(new GtValue(alTable));
		       } // for j
		   } // controller count > 0

	    } // i
	    // The rebuilt table is wrapped in a page_four attribute, the page-then-table nesting that
	    // getTableRows reads back. With no rows it carries no value list, which leaves page four
	    // empty.
	    GtAttrList al = new GtAttrList();
	    GtAttr attr = new GtAttr(
				 "configure_table",
				 9);

	    if (vl.size() != 0) {
		attr.addValueList(vl);
	    }

	    al.addAttr(attr);
	    ga = new GtAttr(
		"page_four",
		new GtValue(al));
	    wizard.getPanel().setAttr(table4, ga);


	} // recreatePageFour


	/**
	 * Set Selection for the page we moved to.
	 */
	private void setSelectionForNextPage(String pageNumber) {

	    // pageNumber is the name of the page being left. Leaving page_three enters page_four;
	    // leaving any other page enters the table page of the chosen path. The first row's name
	    // attribute is used as the selection key.
	    String table_name = null;

	    // moving from page_three, the new page is page_four
	    if (pageNumber.equals("page_three")) {
		table_name = "page_four.configure_table";
	    }
	    else {

	       if (!isSilo) {
		   table_name = "page_two.configure_table";
	       }
	       else
		   table_name = "page_three.configure_table";
	    }

	    // get the table of the new page
	     GtAttr tableAttr = wizard.getPanel().getAttr(table_name);
	     // A page without a table, or a table with no first row, leaves the selection as it is.
	     if (tableAttr == null) {
		 return;
	     }

	    GtValue val = tableAttr.getValueList().valueAt(0).
		getAttrListValue().getSingleValueForAttr("configure_table");

	    if (val == null) {
		return;
	    }

	    GtAttr gAt = val.getAttrListValue().getAttr("name");

	    wizard.getPanel().setSelection(table_name, gAt);

	} // set selection for next page


	/**
 	 * Utiltiy function to convert SP from the string.
	 * @param sp String SP
	 * @ret int sp 
	 */
       	private int convertSPFromString(String sp) {

	    // Maps the sharing policy text to the number the server expects: no sharing gives 0,
	    // maximal sharing 1, server default 2. Null, empty or any other text gives the default 0.
	    // Example: "server default" gives 2. The loop body repeats the same comparison for each
	    // character, so the result depends only on the whole string.
	    long SnodeSP = 0L; // default


	    for (int i = 0; sp != null && i < sp.length(); i++) {
		// convert from string to long
		if (sp.equals("no sharing")) {
		    SnodeSP = 0L;
		}
		else if (sp.equals("maximal sharing")) {
		    SnodeSP = 1L;

		}
		else if  (sp.equals("server default")) {
		    SnodeSP = 2L;
		}
	    } // for
	    return (int)SnodeSP;
	} // convert


	/**
	 * Configure the storage nodes as silo controllers for all
	 * the silos selected on Page Three.
	 * We gather info from page three and page four . Page three holds the
	 * silo controller count for each storage node. Page four descibes
	 * attributes specific to each controller, ie the silo host names.
	 * We send a message to the server with the picked information.
	 */

	private void configureSilo() throws Exception {

	    // Both tables must exist; otherwise the method returns without sending anything, and the
	    // caller treats that as success.
	    GtValueList tab_rows3 = getTableRows(2, false);
	    GtValueList tab_rows4 = getTableRows(3, false);

	    if (tab_rows3 == null ||
		tab_rows4 == null) {
		return;
	    }
	    // The query carries the current server, the enable-new-device choice, scan mode 1 and,
	    // under config_snode_data, one parameter list per page four row.
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr(
			     "server_name",
			     new GtValue(node.getServiceProvider().getCurrentServer())));

	    query.addAttr(new GtAttr(
		     "enable_device",
		     new GtValue(enableNewDevice)));

	    query.addAttr(new GtAttr(
			     "scan_mode",
			     new GtValue(1)));
	    GtValueList queryAttrs = new GtValueList();

	    // iterate through page 4 table
	    int rows = tab_rows4.size();

	    // Page four rows come from recreatePageFour, which keeps only checked rows with a positive
	    // count, so the configure flag is not checked again here.
	    for (int i =0; i < rows; i++) {
		GtAttrList parameters = new GtAttrList();
		GtAttrList tabAttrList4 = tab_rows4.valueAt(i).getAttrListValue();

		String storageNodeName = tabAttrList4.getSingleValueForAttr("name").getStringValue();

		 // A silo host name is required. A missing one throws with the field title and node name,
		 // which ends up as the failure text on the finish page.
		 GtValue shnValue = tabAttrList4.getSingleValueForAttr("silo_host_name");
		if (shnValue != null) {
		    String SiloHostName = shnValue.getStringValue();

		    parameters.addAttr(new GtAttr("silo_host_name", new GtValue(SiloHostName)));
		}
		else {
		    Object [] arguments = { NetWorkerConstants.GTA_TITLE_SILO_HOST_NAME };
		    String err = GstMessageFormat.format(
				I18N.JI18N(51540, "{0} is required for storage node"), arguments) 
				+ ": " + storageNodeName + ".";

		    Exception e = new Exception(err);
		    throw e;
		}

	    //
	    // Get Controller Type if it exists.
	    //
	    GtValue sctValue = tabAttrList4.getSingleValueForAttr("silo_controller_type");
	    // The display strings for controller type are turned into the server's codes: the first
	    // two known strings map to their own codes and any other non-null text maps to the third
	    // code. A row with no type sends no controller type.
	    String SiloControllerType = null;
	    if (sctValue != null)
	    {
		SiloControllerType = sctValue.getStringValue();
		if (SiloControllerType.compareTo("ACSLS Silo (StorageTek)") == 0)
		{
		    parameters.addAttr(new GtAttr("silo_controller_type", 
			    new GtValue("ACSLS_SILO")));
		}
		else if (SiloControllerType.compareTo("DAS Silo (ADIC/EMASS/Grau)") == 0)
		{
		    parameters.addAttr(new GtAttr("silo_controller_type", 
			    new GtValue("DAS_SILO")));
		}
		else
		{
		    parameters.addAttr(new GtAttr("silo_controller_type", 
			    new GtValue("3494_SILO")));
		}
	    }

	    //
	    // Get library name if it exists.
	    //
	    GtValue slnValue = tabAttrList4.getSingleValueForAttr("silo_library_name");
	    // A library name is required in the same way as the host name.
	    if (slnValue != null) {
		String SiloLibraryName = slnValue.getStringValue();

		parameters.addAttr(new GtAttr("silo_library_name", new GtValue(SiloLibraryName)));
	    }
	    else {
		Object [] arguments = { NetWorkerConstants.GTA_TITLE_SILO_LIBRARY_NAME };
		String err = GstMessageFormat.format(
			     I18N.JI18N(51540, "{0} is required for storage node"),
			     arguments)
			     + ": " + storageNodeName + ".";

		Exception e = new Exception(err);
		throw e;
	    }

	    //
	    // Get DAS client name if it exists.
	    //
	    GtValue dasValue = tabAttrList4.getSingleValueForAttr("silo_das_client_name");
	    if (dasValue != null) {
	        String DASClientName = dasValue.getStringValue();
	        parameters.addAttr(new GtAttr("silo_das_client_name", new GtValue(DASClientName)));
            }
	    else {
	    	//
            	// A DAS silo needs a client name; use the storage node name.
            	//
		if (SiloControllerType != null &&
		    SiloControllerType.equals("DAS Silo (ADIC/EMASS/Grau)"))
                parameters.addAttr(new GtAttr("silo_das_client_name", new GtValue(storageNodeName)));
	    }

	    // Page four and three data has been collected.
		    // get the page three data, ie storage node data
		    GtAttrList tabAttrList3 = null;
		    // Finds the page_three row with the same storage node name. It supplies the node-wide
		    // settings, while page four supplies the settings for each controller.
		    for (int j = 0; j < tab_rows3.size(); j++) {
			tabAttrList3 = tab_rows3.valueAt(j).getAttrListValue();
			if (tabAttrList3.getSingleValueForAttr("name").getStringValue().equals(storageNodeName)) {
			    break;
			}
		    }
		    parameters.addAttr(new GtAttr("storage_node", new GtValue(storageNodeName)));

		    parameters.addAttr(new GtAttr("snode_type", new GtValue(DevicesNWUtil.convertSNodeTypeFromString("silo"))));

		    // Config type 3 marks a silo configuration; the SCSI/NDMP path sends 1 and the
		    // connectivity test sends 4.
		    parameters.addAttr(new GtAttr("config_type", new GtValue(3)));

		    String sharingPolicy = null;
		    GtValue spValue = tabAttrList3.getSingleValueForAttr("sharing_policy");
		    if (spValue != null) {
			sharingPolicy = spValue.getStringValue();
		    }
		
		    // The sharing policy text is sent as its number; a missing value gives 0.
		    parameters.addAttr(new GtAttr("share_policy",
			     new GtValue(convertSPFromString(sharingPolicy))));
		    
		
		    // search luns is true when set to Yes
		    boolean searchLuns = false;
		    // search_all_luns and use_persistent_names are sent as booleans that are true only for
		    // the exact string Yes; a missing value counts as No.
		    if  (tabAttrList3.getSingleValueForAttr("search_all_luns") != null && tabAttrList3.getSingleValueForAttr("search_all_luns").getStringValue().equals("Yes")){
			searchLuns = true;
		    }

		    parameters.addAttr(new GtAttr("search_all_luns", new GtValue(searchLuns)));
		    

		    boolean usePNames= false;
		    if (tabAttrList3.getSingleValueForAttr("use_persistent_names") != null && tabAttrList3.getSingleValueForAttr("use_persistent_names").getStringValue().equals(
				("Yes"))) {
			usePNames = true;
		    }

		    parameters.addAttr(new GtAttr("use_persistent_names", new GtValue(usePNames)));
		    // exclude path is a flat value list on the table. 

		    GtValueList excludePath=
			tabAttrList3.getValueListForAttr("exclude_scsi_paths");
		    // Excluded SCSI paths are copied from the page_three row as a list.
		    GtAttr paths = new GtAttr("exclude_scsi_paths", 6);
		    paths.addValueList(excludePath);
		    parameters.addAttr(paths);

		    GtValue scValue = tabAttrList3.getSingleValueForAttr("silo_controller_count");
		    int scCount = scValue.getIntValue();
		    queryAttrs.addValue(new GtValue(parameters));



	    } // outer for

	    GtAttr configSNData = new GtAttr(
				  "config_snode_data");
	    configSNData.addValueList(queryAttrs);
	    query.addAttr(configSNData);

	    // Any send failure goes up to the Start handler and becomes the finish page's error text.
	    sendConfigurationQuery(query);

	} // Configuration silo


	/**
	 * Configure the rows in the table as SCSI or NDMP devices.
	 * We send a message to the server with the picked information.
	 */
	private void ConfigureSCSI_NDMP() throws Exception {

            // Only the page index 1 table is used here; without it nothing is sent.
            GtValueList tab_rows2 = getTableRows(1, false);

	    if (tab_rows2 == null) {
		return;
	    }
	    // Same query header as the silo path: current server, enable-new-device choice and scan
	    // mode 1.
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr(
				 "server_name",
				 new GtValue(node.getServiceProvider().getCurrentServer())));

	    query.addAttr(new GtAttr(
	     "enable_device",
	     new GtValue(enableNewDevice)));
	    query.addAttr(new GtAttr(
	     "scan_mode",
	     new GtValue(1)));

	    GtValueList queryAttrs = new GtValueList();
	    
	    
	    int rows = tab_rows2.size();

	    // Only checked rows are sent; each becomes one parameter list under config_snode_data.
	    for (int i = 0; i < rows; i++) {
		GtAttrList tabAttrList = tab_rows2.valueAt(i).getAttrListValue();

		boolean isConfigure = tabAttrList.getAttr("configure").getValueList().valueAt(0).getBooleanValue();

		if (isConfigure) {
		    GtAttrList parameters = new GtAttrList();
		    String storageNodeName = tabAttrList.getSingleValueForAttr("name").getStringValue();
		    parameters.addAttr(new GtAttr("storage_node", new GtValue(storageNodeName)));

		    // either scsi or ndmp
		    String storageNodeType = tabAttrList.getSingleValueForAttr("Device_Scan_Type").getStringValue();
		    
		    // The node type comes from the row's Device_Scan_Type, which the radio buttons keep as
		    // scsi or ndmp.
		    parameters.addAttr(new GtAttr("snode_type", new GtValue(DevicesNWUtil.convertSNodeTypeFromString(storageNodeType))));

		    parameters.addAttr(new GtAttr("config_type", new GtValue(1)));

		    String sharingPolicy = null;
		    GtValue spValue = tabAttrList.getSingleValueForAttr("sharing_policy");
		    if (spValue != null) {
			sharingPolicy = spValue.getStringValue();
		    }
		
		    parameters.addAttr(new GtAttr("share_policy",
			     new GtValue(convertSPFromString(sharingPolicy))));
		    
		    // NDMP rows need a remote user name. Without one the whole request stops before
		    // anything is sent and the error names the storage node. The password is added only
		    // when present.
		    if (storageNodeType.equals("ndmp")) {
			GtValue user = tabAttrList.getSingleValueForAttr("remote user");
			if (user == null) {
			    // error
			    Object [] arguments = { storageNodeName };
			    throw new Exception(
				 GstMessageFormat.format(
				 I18N.JI18N(17322,
					    "NDMP User Name property is empty for Storage Node {0}"),
				 arguments));
			}
			String userName = user.getStringValue();

			parameters.addAttr(
				  new GtAttr("ndmp_username", new GtValue(userName)));
			GtValue password = tabAttrList.getSingleValueForAttr("password");

			if (password != null) {
			    parameters.addAttr(
				       new GtAttr("ndmp_password", password));
			}
		    } // ndmp	


		    // search luns is true when set to Yes
		    boolean searchLuns = false;
		    if  (tabAttrList.getSingleValueForAttr("search_all_luns") != null && tabAttrList.getSingleValueForAttr("search_all_luns").getStringValue().equals("Yes")){
			searchLuns = true;
		    }

		    parameters.addAttr(new GtAttr("search_all_luns", new GtValue(searchLuns)));

		    boolean b_val= false;
		    // As in the silo path, a row without a use_persistent_names value counts as No.
		    if (tabAttrList.getSingleValueForAttr("use_persistent_names") != null && tabAttrList.getSingleValueForAttr("use_persistent_names").getStringValue().equals(
				("Yes"))) {
			b_val = true;
		    }

		    parameters.addAttr(new GtAttr("use_persistent_names", new GtValue(b_val)));

		    // exclude path is a value list on the table. 

		    GtValueList excludePath=
			tabAttrList.getValueListForAttr("exclude_scsi_paths");
		    GtAttr paths = new GtAttr("exclude_scsi_paths", 6);
		    paths.addValueList(excludePath);
		    parameters.addAttr(paths);
		    queryAttrs.addValue(new GtValue(parameters));
		} //is configure is set
	    } // for
	    GtAttr configSNData = new GtAttr(
					     "config_snode_data");
	    configSNData.addValueList(queryAttrs);
	    query.addAttr(configSNData);

	    sendConfigurationQuery(query);

	}

    /**
     * Send the configuration object to the server.
     */
    private void sendConfigurationQuery(GtObject query)  throws Exception
    {

	// Sends the built query as the storage node library configuration request. The reply is not
	// read, and an exception is passed to the caller.
	node.getServiceProvider().sendMessage("networker/config_storage_node_library",
			       query,
			       "networker/config_storage_node_library");
    }


	/**
	 * Test the connectivity of the SiloController
	 */
       private void testSiloConnectivity() {

	   // Tests the selected page four controller. It sends scan mode 2 and config type 4 with the
	   // node name, host name, controller type and, for the DAS type, the DAS client name.
	   GtObject query = new GtObject();
	   String inputName = null;
	   query.addAttr(new GtAttr(
				 "server_name",
				 new GtValue(node.getServiceProvider().getCurrentServer())));

	   query.addAttr(new GtAttr(
	    "enable_device",
	    new GtValue(enableNewDevice)));

	   query.addAttr(new GtAttr(
 			 "scan_mode",
			 new GtValue(2)));

	   GtValueList queryAttrs = new GtValueList();
	   GtAttrList parameters = new GtAttrList();

	   // Only the selected page four row is tested; with no selection nothing is sent and nothing
	   // is shown.
	   GtValueList rowSelected = getTableRows(3, true); // getSelection

	   if (rowSelected != null) {
            GtAttrList tabAttrList = rowSelected.valueAt(0).getAttrListValue();
	    
	    String storageNodeName = tabAttrList.getSingleValueForAttr("name").getStringValue();

	    parameters.addAttr(new GtAttr("storage_node", new GtValue(storageNodeName)));

	    // inputName is set just before each required field is read. When a value is missing, the
	    // NullPointerException caught below reports that field's title as required.
	    try {
		inputName = NetWorkerConstants.GTA_TITLE_SILO_HOST_NAME;
		GtValue shnValue = tabAttrList.getSingleValueForAttr(
			       "silo_host_name");
		String SiloHostName = shnValue.getStringValue();

		parameters.addAttr(new GtAttr("silo_host_name",
				       new GtValue(SiloHostName)));
			//
           // Get the silo controller type.
           //
           inputName = NetWorkerConstants.GTA_TITLE_SILO_CONTROLLER_TYPE;
           GtValue sctValue = tabAttrList.getSingleValueForAttr(
                        "silo_controller_type");
           String SiloControllerType = sctValue.getStringValue();
           // Same mapping from display string to code as configureSilo, except that a missing type
           // is reported as required.
           if (SiloControllerType.compareTo("ACSLS Silo (StorageTek)") == 0)
            {
                parameters.addAttr(new GtAttr("silo_controller_type", 
                    new GtValue("ACSLS_SILO")));
            }
            else if (SiloControllerType.compareTo("DAS Silo (ADIC/EMASS/Grau)") == 0)
            {
                parameters.addAttr(new GtAttr("silo_controller_type", 
                    new GtValue("DAS_SILO")));

               //
               // Get the DAS Client.
               //
               inputName = NetWorkerConstants.GTA_TITLE_DAS_CLIENT_NAME;
               GtValue dasValue = tabAttrList.getSingleValueForAttr(
                           "silo_das_client_name");
               String DASClientName = dasValue.getStringValue();
               parameters.addAttr(new GtAttr("silo_das_client_name",
                           new GtValue(DASClientName)));
            }
            else
            {
                parameters.addAttr(new GtAttr("silo_controller_type", 
                    new GtValue("3494_SILO")));
            }
		    // Looks up the page three row with the same storage node name.
		    GtValueList rows3 = getTableRows(2, false);

		    // get the page three data, ie storage node data
		    GtAttrList tabAttrList3 = null;
		    for (int j = 0; j < rows3.size(); j++) {
			tabAttrList3 = rows3.valueAt(j).getAttrListValue();
			if (tabAttrList3.getSingleValueForAttr("name").getStringValue().equals(storageNodeName)) {
			    break;
			}
		    }
		    GtAttr las = tabAttrList3.getAttr("snode_type");
		    GtValueList vl = las.getValueList();

		    parameters.addAttr(new GtAttr("snode_type", new GtValue(DevicesNWUtil.convertSNodeTypeFromString("silo"))));


		    // Config type 4 marks a connectivity test rather than a configuration.
		    parameters.addAttr(new GtAttr("config_type", new GtValue(4)));
		
		    queryAttrs.addValue(new GtValue(parameters));

		    GtAttr configSNData = new GtAttr(
					      "config_snode_data");
		    configSNData.addValueList(queryAttrs);
		    query.addAttr(configSNData);

		    // A send failure is shown as an exception dialog; success is confirmed in a message
		    // dialog.
		    try {
			node.getServiceProvider().
			    sendMessage("networker/test_silo_controller_connectivity",
				    query, 
				    "networker/test_silo_controller_connectivity");

				GwtDialog.messageDialog(
				node.getServiceProvider(),
				I18N.JI18N(17323,
					   "Silo controller connectivity succeeded."));

		    } catch (Exception e) {
			GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		    }

	    } catch (NullPointerException e) {
		// a required input is missing
		Object [] arguments = {inputName};
		GwtDialog.messageDialog(
			node.getServiceProvider(),
			GstMessageFormat.format(
			 I18N.JI18N(17324,
				   "{0} is required."), arguments));

	    }


	   } // if

       }

	/**
	 * return the selection from the table or the entire table content
	 * @param pageNumber The wizard page number
	 * @param scanForSelection A boolean indicate using getSelection or getAttr
	 * @return The table values
	 */
	private GtValueList getTableRows(int pageNumber,
					 boolean scanForSelection) {

            //Table pages has only one table, that is the first table on each
            //page.
            String pageName = wizard.getPageName(pageNumber);
            // Tables are addressed as page name plus configure_table. Example: a page named
            // page_two gives page_two.configure_table.
            String table_name = pageName+"."+"configure_table";

	    GtAttr tableAttr = null;

	    if (scanForSelection){
		tableAttr= wizard.getPanel().getSelection(table_name);
	    }
	    else

	    {
		tableAttr = wizard.getPanel().getAttr(table_name);
	    }
	    GtValueList rows = null;

	    // The panel attribute's first value holds the page's attribute list, and its
	    // configure_table value list is the row list. With scanForSelection it holds only the
	    // selected row. Returns null when the panel has no such attribute.
	    if (tableAttr != null){
                rows = tableAttr.getValueList().valueAt(0).getAttrListValue().
                    getValueListForAttr("configure_table");
            }
	    return rows;
	}


	/**
	 * Handle Selection Changed of the table
	 */
        public void handleTableSelection()
	{

	    // During Next the wizard still reports the old page, so the page being entered is worked
	    // out here. From page 0 on the silo path that is two pages ahead, skipping the SCSI/NDMP
	    // page; otherwise it is the next page.
	    int currentPage = wizard.getCurrentPage();

            String pageName = null;
	    if (movingToNextPage) {
		if (isSilo && currentPage == 0) {
		    pageName = wizard.getPageName(currentPage+2);
		}
		else
		    pageName = wizard.getPageName(currentPage+1);

		handleTableSelection(pageName);
	    }
	    else {
                pageName = wizard.getPageName(currentPage);
		handleTableSelection(pageName);
	    }

	} // table Selection

	/**
	 * Handle the table selection for a particular page. This works only
	 * for table pages.
	 */
	public void handleTableSelection(String pageName)
	{

   	    // Copies each column of the selected row into its detail field. enable is true only when
   	    // the selected row has a name column, that is when a row is selected, and it then drives
   	    // whether the name field, the whole details pane and the NDMP credential fields can be
   	    // edited.
   	    String table_name = pageName+"."+"configure_table";

            String sel_Name  = pageName+"."+"sel_name";
            boolean enable= updateAttrInWizardForSelectedTableRow
                (table_name, "name", sel_Name);

            String sharing_policy = pageName+"."+"sel_sharing_policy";
            updateAttrInWizardForSelectedTableRow
		(table_name, "sharing_policy", sharing_policy);

            String search_luns = pageName+"."+"sel_search_all_luns";
            updateAttrInWizardForSelectedTableRow
		(table_name, "search_all_luns", search_luns);

            String persist_name = pageName+"."+"sel_use_persistent_names";
            updateAttrInWizardForSelectedTableRow
		(table_name, "use_persistent_names", persist_name);

	    String silo_controller_count= pageName+"."+"sel_silo_controller_count";
            updateAttrInWizardForSelectedTableRow
		(table_name, "silo_controller_count", silo_controller_count);

	    String exclude_SCSI_paths = pageName + "."+"sel_exclude_scsi_paths";
            updateAttrInWizardForSelectedTableRow(table_name, 
		"exclude_scsi_paths", exclude_SCSI_paths);

	    String Silo_controller_host_name = pageName + "." +"sel_silo_host_name";
            updateAttrInWizardForSelectedTableRow(table_name, 
		"silo_host_name", Silo_controller_host_name);

	    String Silo_controller_type = pageName + "." +"sel_silo_controller_type";
            updateAttrInWizardForSelectedTableRow(table_name, 
		"silo_controller_type", Silo_controller_type);

	    String configure_library_type = pageName + "." +"sel_silo_library_name";
            updateAttrInWizardForSelectedTableRow(table_name, 
		"silo_library_name", configure_library_type);
            
            String DAS_client_name = pageName + "." +"sel_DAS_client_name";
            updateAttrInWizardForSelectedTableRow(table_name, 
	        "silo_das_client_name", DAS_client_name);

	    // Column and field names differ here: remote user feeds ndmp_username and password feeds
	    // ndmp_password, the reverse of the mapping in handleComponentAction.
	    String user = pageName+"."+"ndmp_username";
            updateAttrInWizardForSelectedTableRow
		(table_name, "remote user", user);

	    String password = pageName+"."+"ndmp_password";
            updateAttrInWizardForSelectedTableRow
				(table_name, "password", password);

	    String snodeType = pageName + "." +"snode_type";

            // The name field flags are set after the copy, and the details pane flags after that.
            updateStorageNodeNameFlags(table_name, sel_Name, enable);

	    enableDetailsPane(pageName, enable);
	    updateRadioButtonsForScanType();
	    toggleUserPswdControls(enable);

        } // handle selection

	/**
	 * Update the Radio Buttons for Device Scan Type based on the actual
	 * value selected.
	 */
	public void updateRadioButtonsForScanType() {

	    // Always reads page_two's table selection, whatever page is shown. The radio group is set
	    // to scsi when the row says scsi and to ndmp for any other value. Nothing changes when
	    // there is no selection or no radio attribute.
	    GtAttr attr = wizard.getPanel().
		getSelection("page_two.configure_table");

	    String snodeType = null;

	    if (attr != null) {

		snodeType =
		    attr.getValueList().valueAt(0).
		    getAttrListValue().getValueListForAttr("configure_table").
		    valueAt(0).getAttrListValue().getSingleValueForAttr("Device_Scan_Type").getStringValue();

		GtAttr scanType = wizard.getPanel().getAttr("page_two.Device_Scan_Type");

		if (scanType == null) {
		    return;
		}

		if (snodeType.equals("scsi")) {

		    scanType.getValueList().valueAt(0).
			getAttrListValue().addAttr(GtAttr.createSimple("Device_Scan_Type", "scsi"));
		     wizard.getPanel().setAttr("page_two.Device_Scan_Type", scanType);
		}
		else {
		    scanType.getValueList().valueAt(0).
			getAttrListValue().addAttr(GtAttr.createSimple("Device_Scan_Type", "ndmp"));
		     wizard.getPanel().setAttr("page_two.Device_Scan_Type", scanType);
		}
		} // attr != null

	} // updateRadio

        /**
         * Based on the selection in the Table, update the selection on Details
         * panes.
         * @param tableAttrName (in) the Table Value List Attribute in the wizard
         * @param tableAttrToGet (in) the attr in the current row of the table
         * @param attrToUpdate (in)the attr to update
         */
	boolean updateAttrInWizardForSelectedTableRow(String tableAttrName,
						   String tableAttrToGet,  String attrToUpdate)
	{

            // Reads one column from the selected row of a table and writes it into a detail field
            // given by a dotted path. It returns whether the column was found.
            GtAttr keyAttr = null;
            GtAttr attr = wizard.getPanel().getSelection(tableAttrName);

            if (attr != null)
            {
                //
                // Get autributelist from attribute
                //
                GtAttrList attributes = null;
                // The selection is walked by the dotted name. Example: for
                // page_two.configure_table the selection is wrapped in a list, then page_two and
                // then configure_table are looked up, leaving attr at the table attribute whose
                // values are the selected rows.
                if (tableAttrName.indexOf('.') >= 0)
                {
                    //
                    // tableAttrName contains "."
                    //
                    StringTokenizer st =
                        new StringTokenizer(tableAttrName, ".", false);
                    attributes = new GtAttrList();
                    attributes.addAttr(attr);
                    while (st.hasMoreTokens())
                    {
                        String name = (String) st.nextToken();
                        attr = attributes.getAttr(name);
                        attributes = attr.getValueList().valueAt(0).getAttrListValue();
                    }
                }

                //
                //get value list and get the attribute of the first value
                //

                if (attr.getValueList() != null
                    && attr.getValueList().size() == 1)
                {

                    // Only a single selected row is read. With none or several, keyAttr stays null
                    // and the field is cleared.
                    attributes =  attr.getValueList().valueAt(0).getAttrListValue();
                    keyAttr = attributes.getAttr(tableAttrToGet);
                }
            }

            GtAttr updateAttr = null;
	    
            // A missing column becomes an empty attribute, so the field is cleared rather than
            // keeping the previous row's value.
            if (keyAttr == null) {updateAttr = new GtAttr(); }
	    else
		updateAttr = keyAttr;

            // The target is rebuilt as nested attributes from the innermost name outward. Example:
            // page_two.sel_name becomes attribute page_two holding a list with sel_name set to the
            // column's value.
            if (attrToUpdate.indexOf('.') >= 0)
            {
                //
                // attrToUpdate contains '.'
                //
                StringTokenizer st =
                    new StringTokenizer(attrToUpdate, ".", false);
                Vector names = new Vector();
                while (st.hasMoreTokens())
                     {
                         String name = (String) st.nextToken();
                         names.addElement(name);
                     }
                updateAttr.setName((String) names.elementAt(names.size()-1));
                for (int i = names.size() - 2; i >= 0; i--)
                {
                    GtAttrList al = new GtAttrList();
                    al.addAttr(updateAttr);
                    updateAttr =
                        new GtAttr((String) names.elementAt(i), 
				   new GtValue(al));
                }
            }
            else
            {
                //
                // attrToUpdate does not contain '.'
                //
                updateAttr.setName(attrToUpdate);
            }


            wizard.getPanel().setAttr(attrToUpdate, updateAttr);

            // Callers use this result to tell whether a row is selected.
            return (keyAttr != null);

	} // update Attr

	/**
	 * The name field stays read-only unless a row is selected on page index 1 or 2 and that row's
	 * new storage node column is true, so only rows added with the create button can be renamed.
	 * The keypress_events flag is set in every case.
	 */
	public void updateStorageNodeNameFlags(String table_name, String sel_name, boolean enable) {

	    int currentPage = wizard.getCurrentPage();
	    boolean readOnly = true;

	    if (enable &&
		(currentPage == 1 || currentPage == 2)) {

		GtAttr attr = wizard.getPanel().getSelection(table_name);
		if (attr != null && attr.getValueList() != null) {

		    GtValue val = attr.getValueList().valueAt(0).getAttrListValue().
			getSingleValueForAttr("configure_table").
			getAttrListValue().getSingleValueForAttr(NEW_STORAGE_NODE);

		    if (val != null) {
			readOnly = !val.getBooleanValue();
		    }

		}

	    } // enabled
	    GtAttrList al = new GtAttrList();
	    // Modify the panel state and add flags to it.
	    GtAttr attr = new GtAttr("flags", new GtValue("keypress_events"));
	    if (readOnly) {
		attr.addValue(new GtValue("ro"));
	    }
	    al.addAttr(attr);
	    wizard.updateMeta (new GtAttr(sel_name, new GtValue(al)));
	} // update selectionNodes

	/**
	 * One shared flags list is applied to every detail field of the page: keypress_events always,
	 * plus ro when no row is selected.
	 */
	protected void enableDetailsPane(String pageName, boolean enable)
	{
	    //
	    // Modify the panel state and add flags to it.
	    //
	    GtAttrList changes = new GtAttrList();
	    GtAttr flags = new GtAttr("flags", new GtValue("keypress_events"));
	    if (!enable) flags.addValue(new GtValue("ro"));
	    changes.addAttr(flags);
	    wizard.updateMeta (new GtAttr(pageName+"."+"name", 
					  new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(pageName+"."+"sel_sharing_policy", 
					  new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(pageName+"."+"sel_search_all_luns", 
					  new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
			pageName+"."+"sel_use_persistent_names", 
			new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
			pageName+"."+"sel_silo_controller_count", 
			new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
			pageName + "." + "sel_exclude_scsi_paths",
			new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
			pageName + "." + "sel_silo_host_name",
			new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
			pageName + "." + "sel_silo_controller_type",
			new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
			pageName + "." + "sel_silo_library_name",
			new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
		   	pageName + "." + "sel_DAS_client_name",
		   	new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
			pageName+"."+"ndmp_username",
			new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(
			pageName+"."+"ndmp_password",
			new GtValue(changes)));
	    wizard.updateMeta (new GtAttr(pageName+"."+"Device_Scan_Type", 
					  new GtValue(changes)));
	}

	/**
	 * Create new storage nodes based on what's checked in the table.
	 * Rows that are marked both as new storage node and for configuring
	 * are created.
	 * 
	 * @param table_page which table page
	 */

	public void createNewStorageNodes(int table_page) throws Exception {

	    // Rows must be marked both as a new storage node and for configuring to be created. The
	    // first failing creation throws, the remaining rows are skipped, and the Start handler
	    // records the exception.
	    GtValueList tab_rows2 = getTableRows(table_page, false);
	    if ( tab_rows2 == null) {
		return;
	    }

	    // The action's current navigation selection decides which storage node folder the new
	    // resources are made in.
	    NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();

	    for (int i = 0; i < tab_rows2.size(); i++) {

		GtAttrList al = tab_rows2.valueAt(i).getAttrListValue();
		GtValue val =  al.getSingleValueForAttr(NEW_STORAGE_NODE);

		// check if the row is marked a storage node to be created
		// AND 
		// it is marked for configuring

		if (val != null && val.getBooleanValue()) {
		    val = al.getSingleValueForAttr("configure");
		    if (val != null && val.getBooleanValue()) {
			val = al.getSingleValueForAttr("name");
			DevicesCnfNWServerActions.makeStorageNodeImpl(node, val.getStringValue());
		    }
		}
	    } // for i

	} // create Storage Nodes


	/**
	 * Create a new entry and add to the table.
	 */
       public void handleCreateStorageNodeAction(Object src) {
	   
	    // Adds a row for a new storage node to the current page's table, filled from the storage
	    // node folder's default create object.
	    int currentPage = wizard.getCurrentPage();
            String pageName = wizard.getPageName(currentPage);
            String table_name = pageName+"."+"configure_table";

	    GtAttr tableAttr = wizard.getPanel().getAttr(table_name);
	    GtValueList rows = tableAttr.getValueList().valueAt(0).
		getAttrListValue().getAttr("configure_table").getValueList();
	
	    NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
            GtObject createObj = null;
	    // When the default create object cannot be built, the error has already been shown and no
	    // row is added.
	    if ((createObj = DevicesCnfNWServerActions.getCreateObjectImpl(node)) == null) {
		return;
	    }
	    GtAttrList newRow = new GtAttrList();

	    // add configure attr
	    newRow.addAttr(new GtAttr("configure", new GtValue(true)));

            newRow.addAttr(new GtAttr("name", 
		      new GtValue(NetWorkerConstants.GTA_STORAGE_NODE_DEFAULT_NAME)));
            // The new key is the current row count. Example: keys "0" to "2" in three rows give
            // "3". This stays unique as long as keys run from 0 upward, as getWizardInstance and
            // recreatePageFour number them.
            GtAttr hidden_key_attr = new GtAttr(HIDDEN_KEY, new GtValue(Integer.toString(rows.size())));
            newRow.addAttr(hidden_key_attr);

	    // add new_storage_node to true 
	    newRow.addAttr(new GtAttr(NEW_STORAGE_NODE, new GtValue(true))); 

	    // The create object's defaults fill the type, sharing, LUN and persistent-name columns
	    // when present.
	    GtValue val = createObj.getAttrList().getSingleValueForAttr("type of storage node");

	    if (val != null)
		newRow.addAttr(new GtAttr("snode_type", val));

	    val = createObj.getAttrList().getSingleValueForAttr("device sharing mode");

	    if (val != null)
		newRow.addAttr(new GtAttr("sharing_policy", val));

	    val = createObj.getAttrList().getSingleValueForAttr("search all luns");
	    if (val != null)
		newRow.addAttr(new GtAttr("search_all_luns", val));

	    val = createObj.getAttrList().getSingleValueForAttr("use persistent names");
	    if (val != null)
		newRow.addAttr(new GtAttr("use_persistent_names", val));

	    // Page index 1 rows get the scsi scan type; rows on other pages get one silo controller by
	    // default.
	    if (currentPage == 1) {
		newRow.addAttr(new GtAttr("Device_Scan_Type",
					  new GtValue("scsi")));
	    } else {
		newRow.addAttr(new GtAttr("silo_controller_count",
					  new GtValue(1))); // default for
		// storage node.
	    } // if silo or page two
            rows.addValue(new GtValue(newRow));

	    // The table is written back and then the new row is selected by its hidden key, so the
	    // details pane shows it with an editable name.
	    wizard.getPanel().setAttr(table_name, tableAttr);
	    // set Hidden to the new key
	    wizard.getPanel().setSelection(table_name, hidden_key_attr);
        } // create storage node


	/**
	 * Handle Component Action
	 */
	public void handleComponentAction(Object src)
        {
	    // Copies the value of an edited detail field into the matching column of the selected row,
	    // then writes the table back.
	    int currentPage = wizard.getCurrentPage();
	    String pageName = wizard.getPageName(currentPage);
		String table_name =
			pageName+"."+"configure_table";
		
		// The source field's name locates its current value: the part after the first dot names
		// the attribute inside the page attribute. Example: page_three.sel_silo_host_name reads
		// sel_silo_host_name inside page_three.
		String srcName =  ((GtAttrDisplay)src).getName();

		GtAttr tableAttr = wizard.getPanel().getAttr(table_name);
		GtAttr selectedTableAttr = 
		    wizard.getPanel().getSelection(table_name);
		
		// Without a selected row there is no row to update.
		if (selectedTableAttr == null) { return;}

		selectedTableAttr = 
		    wizard.getPanel().getSelection(table_name).getValueList().valueAt(0).
			getAttrListValue().getAttr("configure_table");

		
		GtAttr hidden_key_Attr = selectedTableAttr.getValueList().valueAt(0).
			getAttrListValue().getAttr(HIDDEN_KEY);

		// Rows without a hidden key cannot be matched, so edits to them are dropped.
		if (hidden_key_Attr == null) {
		    return;
		}

		GtValue hidden_key = hidden_key_Attr.getValueList().valueAt(0);

		int separator = srcName.indexOf('.');

		GtAttr update = wizard.getPanel().getAttr(srcName).getValueList().valueAt(0).
			getAttrListValue().
			getAttr(srcName.substring(separator+1, srcName.length()));

		GtValueList rows = tableAttr.getValueList().valueAt(0).
			getAttrListValue().getAttr("configure_table").
			getValueList();

		if (rows == null ) {
		    return;
		}

		// if get selection is right, the foundRow will have the
		// table entry.

		GtAttrList foundRow = null;
		// Matches the row by hidden key rather than by name, because names repeat on page four and
		// the name may be the field being edited.
		for (int i =0; i < rows.size(); i++) {
		    foundRow = ((GtValue)rows.elementAt(i)).getAttrListValue();
		    if (foundRow.getSingleValueForAttr(HIDDEN_KEY).equals(hidden_key)) {
			break;
		    }
		}
		if (foundRow == null)
		    return;

		String tableColumn = null;
		
		// check which one in the view is being changed.

                String name = pageName+"."+"sel_name";
		String sharing_policy = pageName+"."+"sel_sharing_policy";
		String search_luns = pageName+"."+"sel_search_all_luns";
		String use_pnames = pageName+"."+"sel_use_persistent_names";
		String silo_controller_count = pageName+"."+"sel_silo_controller_count";
		String exclude_SCSI_paths = pageName+"."+"sel_exclude_scsi_paths";
		String Silo_host_name = pageName + "." + "sel_silo_host_name";
		String Silo_controller_type = pageName + "." + "sel_silo_controller_type";
		String Silo_library_type = pageName + "." +"sel_silo_library_name";
		String DAS_client_name = pageName + "." +"sel_DAS_client_name";
		String user = pageName + "." + "ndmp_username";
		String password = pageName + "."+"ndmp_password";
		String scanType = pageName + "." + "Device_Scan_Type";

		// check which one has changed in the UI
		if (srcName.equals(name)) {
			// Maps the detail field to its table column. Fields not in this list are ignored and
			// the table is left unchanged.
			tableColumn = "name";
		}
		else if (srcName.equals(sharing_policy)) {
			tableColumn = "sharing_policy";
		}
		else if (srcName.equals(search_luns)) {
			tableColumn = "search_all_luns";
		}
		else  if (srcName.equals(use_pnames)) {
			tableColumn = "use_persistent_names";
		}
		else  if (srcName.equals(silo_controller_count)) {
			tableColumn = "silo_controller_count";
		}
		else  if (srcName.equals(exclude_SCSI_paths)) {
			tableColumn = "exclude_scsi_paths";
		}
		else  if (srcName.equals(Silo_host_name)) {
			tableColumn = "silo_host_name";
		}
		else  if (srcName.equals(Silo_controller_type)) {
			tableColumn = "silo_controller_type";
		}
		else  if (srcName.equals(Silo_library_type)) {
			tableColumn = "silo_library_name";
		}
		else  if (srcName.equals(DAS_client_name)) {
			tableColumn = "silo_das_client_name";
		}
		else  if (srcName.equals(scanType)) {
			tableColumn = "Device_Scan_Type";
		}
		else  if (srcName.equals(user)) {
			tableColumn = "remote user";
		}
		else  if (srcName.equals(password)) {
			tableColumn = "password";
		}
		else
			return;
		
		GtValueList vl = foundRow.getValueListForAttr(tableColumn);
		GtValueList newVl = null;
		 newVl = update.getValueList();

		// An empty new value adds an empty column attribute. Otherwise an existing column list is
		// emptied and refilled in place, or a new column attribute carrying the value list is
		// added.
		if (newVl == null || newVl.size() ==0){
		    // if new value is null

		    GtAttr colAttr = new GtAttr(tableColumn, 6);
		    foundRow.addAttr(colAttr);


		}
		else
		{
		    if (vl != null) {
			vl.removeAllElements();
			vl.merge(newVl);
		    }
		    else {
			GtAttr colAttr = new GtAttr(tableColumn);
			colAttr.addValueList(newVl);
			foundRow.addAttr(colAttr);
		    }
		}
		// Writing the table and restoring the selection raises selectionChanged; updatingField
		// makes gtActionPerformed skip that event so the details pane is not reloaded.
		updatingField = true;
		wizard.getPanel().setAttr(table_name, tableAttr);
		wizard.getPanel().setSelection(table_name, hidden_key_Attr);
		updatingField = false;


        }

	/**
	 * Enable or disable the user and password controls
	 *
	 * @param enable true to enable, false to make read-only
	 */
 	private void enableUserPswdControls(boolean enable) {

	    // Only page_two's NDMP user name and password fields are affected. Enabling sets
	    // keypress_events alone; disabling sets ro together with keypress_events.
	    GtAttrList al = new GtAttrList();
	    if (enable) {
		al.addAttr(new GtAttr("flags", new GtValue("keypress_events")));
			wizard.getPanel().updateMeta(new GtAttr(
			"page_two.ndmp_username", new GtValue(al)));
			wizard.getPanel().updateMeta(new GtAttr(
			"page_two.ndmp_password", new GtValue(al)));
	    }
	    else {
		GtAttr attr = new GtAttr("flags", 6);
		attr.addValue(new GtValue("ro"));
		attr.addValue(new GtValue("keypress_events"));

		al.addAttr(attr);
			wizard.getPanel().updateMeta(new GtAttr(
			    "page_two.ndmp_username", new GtValue(al)));
			wizard.getPanel().updateMeta(new GtAttr(
			    "page_two.ndmp_password", new GtValue(al)));
	    }
	} // controls


	/**
	 * Toggle whether the user name, password make sense
	 *
	 * @param enable Whether one storage node has been selected
	 *               on this page
	 */
	private void toggleUserPswdControls(boolean enable) {
	    // The credential fields can be edited only when page_two's scan type radio shows ndmp and
	    // a row is selected. Without the radio attribute or its value nothing changes.
	    GtAttr devScanType = wizard.getPanel().getAttr("page_two.Device_Scan_Type");
	    if (devScanType != null) {

		GtValue scanTypeValue = devScanType.getValueList().getFirstValue().
		    getAttrListValue().getSingleValueForAttr("Device_Scan_Type");

		if(scanTypeValue != null) {

		    boolean ndmp = scanTypeValue.getStringValue().equals("ndmp");

		    enableUserPswdControls(ndmp && enable);
		}
	    }

	} // toggle Controls

    /**
     * Perform an action.
     **/
        public void performAction(ActionEvent e)
        {
            // Opens the wizard only for a selected node on a server that reports a device sharing
            // mode.
            NavigationNode node = getSelection();
            if (node == null) { return; }

	    // Must be set before the sharing-mode query, which reads the current server through this
	    // field.
	    this.node = node;

	    GtObjectList serverShringMode = getCurrentServerSharingMode();
	    // A failed query has already shown its error.
	    if (serverShringMode == null) {
		return;
	    }
	    // A server resource without device sharing mode cannot use device discovery, so only a
	    // message is shown.
	    GtValue val = 
	     serverShringMode.objectAt(0).getAttrList().getSingleValueForAttr("device sharing mode");

	    if (val == null) {
		GwtDialog.messageDialog(node.getServiceProvider(), I18N.JI18N(17325,"Device Discovery is not supported on this platform"));
	    }
	    else {
		    invoke(node); 
	    }

        }


        public void invoke(NavigationNode node)
        {
            // Both the starting data and the layout meta must be available. Otherwise no wizard is
            // created; getWizardInstance has already explained why.
            wizardinstance  = getWizardInstance(node.getServiceProvider());
            GtObject wizardmeta = getWizardMeta(node.getServiceProvider());
            if (wizardinstance != null && wizardmeta != null)
            {
                wizard = new GwtWizard(node.getServiceProvider(),
                                       NetWorkerConstants.
                                       GTV_CONFIGURE_ALL_LIBRARIES,
				       false, this,
                                       wizardmeta, wizardinstance,
                                       false);
                wizard.show();
	        
		// Fills the details pane from the table's starting selection.
		handleTableSelection();
            }
        }

	public GtObjectList getCurrentServerSharingMode() {

	    // Queries the server's NSR type resources for their name and device sharing mode. On
	    // failure it shows the exception and returns null, and callers stop at that null.
	    GtObjectList res = null;
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr(
				 "server_name", 
				 new GtValue(node.getServiceProvider().getCurrentServer())));

	    GtAttrList queryAttrs = new GtAttrList();
	    queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR")));
	    query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));

	    GtAttrList wantedAttrs = new GtAttrList();

     	    wantedAttrs.addAttr (new GtAttr("name", 6));
	    wantedAttrs.addAttr (new GtAttr("device sharing mode", 6));
	    query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));

	    try {
		res = 
		    node.getServiceProvider().sendMessage("networker/query_resources",
							  query, "networker/query_resources");
	    } catch (Exception e) {
		GwtDialog.exceptionDialog(
			    getServiceProvider(), e);
		
	    }
	    return res;
	    
	} // get Current server sharing attr


    public GtObject getWizardInstance(ServiceProvider provider)
    {
	// The storage node implied by the navigation selection, if any, decides which rows start
	// checked.
	NetWorkerResourceNode node =
	    (NetWorkerResourceNode)getSelection();

	String selStorageNodeName =
	    DevicesCnfNWServerActions.getStorageNodeContext(node);

        GtObject instance  = new GtObject();
	GtAttrList al = new GtAttrList();
	GtAttr attr;

	// page_one starts on the SCSI/NDMP choice and carries the server's sharing mode.
	al.addAttr(new GtAttr ("auto_or_silo", new GtValue("SCSI/NDMP")));

	GtObjectList serverShringMode = getCurrentServerSharingMode();

	if (serverShringMode == null) {
	    return null;
	}

	GtObject obj = serverShringMode.objectAt(0);
	GtValue smValue = obj.getAttrList().getSingleValueForAttr("device sharing mode");
	if (smValue == null) {
	    GwtDialog.messageDialog(node.getServiceProvider(), I18N.JI18N(17325,"Device Discovery is not supported on this platform"));
	    return null;
	}
	String sm = smValue.getStringValue();

	al.addAttr(new GtAttr ("sharing", new GtValue(sm)));
	instance.addAttr(new GtAttr ("page_one",
				     new GtValue(al)));
	
	GtValueList tvl2 = new GtValueList ();
	GtAttrList  tal2 = new GtAttrList ();
	GtValueList tvl3 = new GtValueList ();
	GtAttrList  tal3 = new GtAttrList ();
        GtValueList tvl4 = new GtValueList ();
        GtAttrList  tal4 = new GtAttrList ();
	// Storage node resources for the server. With none there is nothing to configure, so a message
	// is shown and the wizard is not opened.
	GtObjectList storageNodes =  DevicesNWUtil.getSnodes (node);

	int length = storageNodes.size();

	if (length == 0) {
	    GwtDialog.messageDialog(
	    node.getServiceProvider(),
	    I18N.JI18N(17326,"No storage node is found on this server"));
	    return null;
	}

	for (int i=0; i < length; i++) {
	    // Three parallel rows are built for each storage node: one for the SCSI/NDMP table, one
	    // for the silo node table and one for the controller table.
	    tal2 = new GtAttrList(); // a row of its own for each storage node
	    tal3 = new GtAttrList();
	    tal4 = new GtAttrList();
	    GtObject snNode = storageNodes.objectAt(i);
	    GtValue name = snNode.getAttrList().getSingleValueForAttr("name");

	    // With a context node only its rows start checked; without one every node starts checked.
	    if (selStorageNodeName != null){
	        if (name.getStringValue().equals(selStorageNodeName)) {
			tal2.addAttr(
			     new GtAttr("configure", new GtValue(true)));
			tal3.addAttr(new GtAttr("configure", 
						new GtValue(true)));
		    }
		    else {
			tal2.addAttr(
			     new GtAttr("configure", new GtValue(false)));
			     tal3.addAttr(new GtAttr("configure",
                                 new GtValue(false)));
		    }
	    }
	    else  {
			tal2.addAttr(new GtAttr("configure", 
						new GtValue(true)));
	    		tal3.addAttr(new GtAttr("configure",
					new GtValue(true)));
		   }
	    tal2.addAttr(new GtAttr("name", new GtValue(name.getStringValue())));
	    tal3.addAttr(new GtAttr("name", new GtValue(name.getStringValue())));
	    tal4.addAttr(new GtAttr("name", new GtValue(name.getStringValue())));

	    // treat below rows as unique keys for the table.

	    String hidden_key  = name.getStringValue() + i;

	    // The key is the row index, the same in all three tables, so row i on each page means the
	    // same node until page four is rebuilt.
	    tal2.addAttr(
	    		 new GtAttr(HIDDEN_KEY,
	           		 new GtValue(Integer.toString(i))));
	    tal3.addAttr(
                    	new GtAttr(HIDDEN_KEY,
                         	new GtValue(Integer.toString(i))));

	    tal4.addAttr(
                    	new GtAttr(HIDDEN_KEY,
                         	new GtValue(Integer.toString(i))));

		// Type, sharing, LUN, persistent-name and excluded-path columns go only to the first two
		// tables; page four holds controller settings.
		GtValueList type = snNode.getAttrList().getValueListForAttr("type of storage node");

		if (type != null) {
		    GtAttr typeAt = new GtAttr("snode_type");
		    typeAt.addValueList(type);
		    tal2.addAttr(typeAt);
		    tal3.addAttr(typeAt);		    
		}

	    GtValue sharingMode = snNode.getAttrList().getSingleValueForAttr("device sharing mode");

	    if (sharingMode != null) {
		tal2.addAttr(new GtAttr(
	"sharing_policy", new GtValue(sharingMode.getStringValue())));
	        tal3.addAttr(new GtAttr(
	"sharing_policy", new GtValue(sharingMode.getStringValue())));
	    }

	    GtValue searchLuns = 
		snNode.getAttrList().getSingleValueForAttr("search all luns");

	    if (searchLuns != null) {
		tal2.addAttr(new GtAttr(
	    "search_all_luns", new GtValue(searchLuns.getStringValue())));
		tal3.addAttr(new GtAttr(
		    "search_all_luns", new GtValue(searchLuns.getStringValue())));		
	    }

	    GtValue gtVal = snNode.getAttrList().getSingleValueForAttr("use persistent names");

	    if (gtVal != null) {
		tal2.addAttr(new GtAttr(
		    "use_persistent_names", new GtValue(gtVal.getStringValue())));
		tal3.addAttr(new GtAttr(
		    "use_persistent_names", new GtValue(gtVal.getStringValue())));
	    }

	    // The resource's skip scsi targets become the exclude_scsi_paths column; when absent, an
	    // empty column is added.
	    GtValueList skipPath = snNode.getAttrList().findAttr("skip scsi targets").getValueList();

	    if (skipPath != null) {
		GtAttr at = new GtAttr ("exclude_scsi_paths");
		at.addValueList(skipPath);
		tal2.addAttr(at);
		tal3.addAttr(at);		    		
	    }
	    else {
		tal2.addAttr(new GtAttr ("exclude_scsi_paths", 6));
		tal3.addAttr(new GtAttr ("exclude_scsi_paths", 6));

	    }

	    // Remote user and password are kept only in the SCSI/NDMP table, as empty columns when the
	    // resource has none.
	    GtValue user = snNode.getAttrList().getSingleValueForAttr("remote user");


	    if (user != null) {
		tal2.addAttr(new GtAttr(
		    "remote user", new GtValue(user.getStringValue())));		
	    }
	    else {

		tal2.addAttr(new GtAttr(
		    "remote user", 6));
	    }

	    GtValue password = snNode.getAttrList().getSingleValueForAttr("password");

	   if (password != null) {
	    tal2.addAttr(new GtAttr(
	    "password", new GtValue(password.getStringValue())));
	    } else {
	    tal2.addAttr(new GtAttr(
	    "password", 6));
	    }

	    // set default value to scsi for scan type.
            String snode_type = snNode.getAttrList().getSingleValueForAttr("type of storage node").getStringValue();

            // The scan type starts as ndmp for ndmp storage nodes and as scsi for any other type.
            if (snode_type.equals("ndmp")) {
		tal2.addAttr(GtAttr.createSimple("Device_Scan_Type", "ndmp"));
            } else {
		tal2.addAttr(GtAttr.createSimple("Device_Scan_Type", "scsi"));
            }

	    // Each node starts with one silo controller.
	    tal3.addAttr(new GtAttr("silo_controller_count", new GtValue(1)));

            GtValue configLibraryName = 
	    snNode.getAttrList().getSingleValueForAttr("silo_library_name");

	   if (configLibraryName != null) {
	    tal4.addAttr(new GtAttr(
	    "silo_library_name", new GtValue(configLibraryName.getStringValue())));
	    } else {
	    tal4.addAttr(new GtAttr(
	    "silo_library_name", 6));
	    }
		    
            GtValue SiloHostName = 
	    snNode.getAttrList().getSingleValueForAttr("silo_host_name");

	   if (SiloHostName != null) {
	    tal4.addAttr(new GtAttr(
	    "silo_host_name", new GtValue(SiloHostName.getStringValue())));
	    } else {
	    tal4.addAttr(new GtAttr(
	    "silo_host_name", 6));
	    }


            GtValue SiloControllerType = 
	    snNode.getAttrList().getSingleValueForAttr("silo_controller_type");
			
	    if (SiloControllerType != null) {
	    tal4.addAttr(new GtAttr(
	    "silo_controller_type", new GtValue(SiloControllerType.getStringValue())));
	    } else {
	    // Without a stored controller type, the first of the known types is the default.
	    tal4.addAttr(new GtAttr(
	    "silo_controller_type", new GtValue("ACSLS Silo (StorageTek)")));
	    }

	    tvl2.addValue(new GtValue(tal2));
	    tvl3.addValue(new GtValue(tal3));
	    tvl4.addValue(new GtValue(tal4));

  	} // for 

        // Each page's rows sit under its own configure_table attribute, the nesting getTableRows
        // and the selection code expect.
        al = new GtAttrList();
        attr = new GtAttr("configure_table",
                          9);
        attr.addValueList(tvl2);
        al.addAttr(attr);

        instance.addAttr(new GtAttr("page_two", new GtValue(al)));

	// for page Three.

        al = new GtAttrList();
        attr = new GtAttr("configure_table",
                          9);
        attr.addValueList(tvl3);
        al.addAttr(attr);

        instance.addAttr(new GtAttr("page_three", new GtValue(al)));

	 // for page Four.

        al = new GtAttrList();
        attr = new GtAttr("configure_table",
                          9);
        attr.addValueList(tvl4);
        al.addAttr(attr);

        instance.addAttr(new GtAttr("page_four", new GtValue(al)));


	// page five 
	al = new GtAttrList();
	// page_five starts empty; setFinalPageMessage fills its text on Start.
	instance.addAttr(new GtAttr("page_five", new GtValue(al)));
        return instance;
    }

    public GtObject getWizardMeta(ServiceProvider provider)
    {
	// Loads the wizard layout from a GUI meta resource found through this class, then passes it
	// through Rebrand.convertObject before use.
	GtObject meta = Util.getGuiMetaObject(
            DevicesCnfNWServerActions.class, "/oily/nwadmin/meta", "sn_wizard_meta");
        Rebrand.convertObject(meta, null);
	return meta;
    }

    } // end of class ConfigureServerAction

  // START of utility function
    // -------------------------------------------------------------------------
  public static String getStorageNodeContext(NetWorkerResourceNode node)
  {
	    // Returns the storage node name implied by the navigation selection, or null when none can
	    // be found.
	    String sNodeName = null;

            // In the storage node folder the selected table row's name is the node.
            if (node instanceof DevicesCnfNWStorageNodeFolder) {
                GtAttr selected = node.getPanel().getSelection("table_display");
                if (selected != null && selected.getValueList() != null
                    && selected.getValueList().size() > 0) {
		    sNodeName =
			selected.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();
		}

	    }
	    else if (node instanceof DevicesNWLibraryFolder)
	    {
		// In the library folder the selected library's storage node is looked up by the library
		// name.
		GtAttr selected = node.getPanel().getSelection("table_display");
		 if (selected != null && selected.getValueList() != null
		    && selected.getValueList().size() > 0) {

		    String libraryName = selected.getValueList().valueAt(0)
				    .getAttrListValue().getSingleValueForAttr("name").getStringValue();

		    sNodeName = ((DevicesNWNavigationNode)node).getStorageNodeNameForObject(
								      libraryName, true);
		 }
	    }
	    else
	    if (node instanceof DevicesNWLibraryNode  ||
		node instanceof DevicesCnfNWCnfdLibDriveNode  ||
		node instanceof DevicesCnfNWUncnfdLibDriveNode  ||
		node instanceof DevicesCnfNWUncnfdLibraryNode)
	    {
		// Library nodes ask for the storage node of their own name; drive nodes ask through their
		// parent library.
		DevicesNWNavigationNode currentNode = (DevicesNWNavigationNode)node;

		// drive nodes take the storage node of their library
		if (node instanceof DevicesCnfNWUncnfdLibDriveNode 
		    || node instanceof DevicesCnfNWCnfdLibDriveNode)
		    currentNode = (DevicesNWNavigationNode) node.getParent();
		sNodeName = currentNode.getStorageNodeNameForObject(
                                                           currentNode.getNodeName(), true);
	    }
	    else
	    {
		NavigationNode currentNode =(NavigationNode)node;

		// Any other node walks up its parents and stops at the first storage node; reaching the
		// server node first leaves the result null.
		while ( ! (currentNode instanceof DevicesNWServerNode)){

		    if (currentNode instanceof DevicesCnfNWStorageNode) {
			sNodeName = currentNode.getNodeName();
			break;

		    }
		    currentNode = (NavigationNode) currentNode.getParent();
		} // while
            } // snode type of object

	    return sNodeName;
  }

    /**
     * Get the creation object for a storage node.
     */
    public static GtObject getCreateObjectImpl(NetWorkerResourceNode node)
    {
        // Builds the default create object from the storage node folder. On failure it shows the
        // exception and returns null, so callers must test for null.
        GtObject createObj = null;
        try
        {
            DevicesCnfNWStorageNodeFolder snFolder =
                DevicesCnfNWStorageNodeFolder.findStorageNodeFolder(node);
            createObj = snFolder.buildDefaultCreateObject(null);
        }
        catch (Exception e)
        {
            GwtDialog.exceptionDialog(node.getServiceProvider(), e);
        }
        return createObj;
    }
    public static void makeStorageNodeImpl(NetWorkerResourceNode node, 
					   String name) throws Exception {
            // Creates a storage node resource named name on the folder's server. Exceptions are
            // passed to the caller, so a failure during Start ends the configuration.
            DevicesCnfNWStorageNodeFolder snFolder =
                DevicesCnfNWStorageNodeFolder.findStorageNodeFolder(node);
            GtObject createObj
                = snFolder.buildDefaultCreateObject(null);
            createObj.addAttr
              (new GtAttr("name", new GtValue(name)));
            createObj.addAttr
              (new GtAttr("server_name", new GtValue(snFolder.getServer())));
            snFolder.getServiceProvider().sendMessage("networker/create_resource",
					     createObj);
    } 
  // end of utility function

  /**
   * An action class to scan the local server for devices.
   **/
    public static class ScanServerAction extends BasicAction
    {
	/**
	 * Lets a caller supply its own label, icon and placement.
	 */
	public ScanServerAction(String name, String iconRootName, NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation)
        { super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation); }

	public ScanServerAction()
        {
            // Default placement: the same server configuration submenu as the configure action,
            // plus a popup menu entry.
            this(NetWorkerConstants.GTV_SCAN_FOR_DEVICES, null,
                 new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60, 40,
                                       new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_SERVER_CONFIG, 60, 1)),
                 null,
                 new MenuLocation(60, 20));
        }

	public boolean hasEllipsis()
        { return true; }

	public void performAction(ActionEvent event)
	{

	    // Preselects the storage node implied by the navigation selection in the scan dialog.
	    NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
	    if (node == null)
            { return; }

	    String sNodeName = 
		DevicesCnfNWServerActions.getStorageNodeContext(node);

	    GtObject obj = getInstanceData(node, sNodeName);

            if ( obj != null) {

		 ScanForDevicesDialog l_dlg = new ScanForDevicesDialog(
			node.getServiceProvider(),
			 true,
			 obj,
			 this);

		/*
		 * Required for Panel UI
		 */
		GtAttrList   al = new GtAttrList();
		// One shared read-only flags list is used for the hidden column and, when isNW742 is
		// false, for use persistent names.
		al.addAttr(new GtAttr("flags", new GtValue ("ro")));

		l_dlg.getPanel().updateMeta (new GtAttr("hidden_column", new
							GtValue(al)));

		if (!node.isNW742()) {

		    // persistent names are read-only on older servers
		    l_dlg.getPanel().updateMeta (new GtAttr("use persistent names",
						    new GtValue(al)));

		}

		 l_dlg.show();
			    
		 // A message is shown only when the dialog was closed with the start-scan button.
		 if(l_dlg.getResult().equals(ScanForDevicesDialog.START_SCAN_BUTTON))
		    {
			
			GwtDialog.messageDialog(
			    node.getServiceProvider(),
			   NetWorkerConstants.IDS_DEVICE_SCAN_STARTED);

		    }
	    } // if

	} // perform

	protected GtObject  getInstanceData(NetWorkerResourceNode p_node)
	{
	    // Without a storage node name every row starts checked.
	    return   getInstanceData(p_node, null);

	}
	    
	protected GtObject  getInstanceData(
		      NetWorkerResourceNode p_node, String p_scanSNName)
	{
	    // With no storage nodes a message is shown and no dialog opens.
	    GtObjectList res = DevicesNWUtil.getSnodes (p_node); 

	    if (res.size() == 0) {
		GwtDialog.messageDialog(
				p_node.getServiceProvider(),
				I18N.JI18N(17327,"No storage node is found on this server."));
		return null;
	    }
		GtAttrList l_curRes ;


		GtAttr tbl_instance  = new
		    GtAttr ("scan_table");



		for (int i=0; res != null && i < res.size(); i++) {


		    l_curRes = res.objectAt(i).getAttrList();

		    // Adds the scan table's columns directly to each resource's attribute list.
		    String l_snName = l_curRes.getAttr("name").getValueList().getFirstValue().getStringValue();
		    GtAttr l_currAttr = 
			new GtAttr("scan_sn");

			// A row is checked when no node name was given or its name matches ignoring case.
			if (p_scanSNName != null &&
			    !p_scanSNName.equalsIgnoreCase( l_snName))
			    l_currAttr.addValue(new GtValue(false));
			else
			    l_currAttr.addValue(new GtValue(true));


			// The hidden columns keep the node name and the row index for the table display.
			l_curRes.add (l_currAttr);
			// add one hidden column too.
			l_curRes.add (GtAttr.createSimple(
				       "hidden_column", l_snName));

			// row index for the table display
			l_curRes.add (
				      GtAttr.createSimple(
				      "hidden_column_id",Integer.toString(i)));
			// The scan type starts as ndmp for ndmp storage nodes and as scsi for any other type.
			String snode_type = l_curRes.getSingleValueForAttr("type of storage node").getStringValue();

			if (snode_type.equals("ndmp")) {
			    l_curRes.addAttr(GtAttr.createSimple("Device_Scan_Type", "ndmp"));
			}
			else {
			    l_curRes.addAttr(GtAttr.createSimple("Device_Scan_Type", "scsi"));
			}

			tbl_instance.addValue(new GtValue(l_curRes));


		} // for

		// Returns null when no row was added.
		if (tbl_instance.getValueList() != null) {
		    GtObject ret = new GtObject();
		    ret.addAttr(tbl_instance);
		    return ret;
		}
		return null;

	} // end of get instance Data


        public GtObject getCreateObject()
        {
	    // Default create object for a new storage node under the current selection; null after an
	    // error dialog.
	    NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
	    return DevicesCnfNWServerActions.getCreateObjectImpl(node);
	}

	public void makeStorageNode(String name) throws Exception
	{
	    // Creates a storage node under the current selection; failures are passed to the caller.
	    NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
	    DevicesCnfNWServerActions.makeStorageNodeImpl(node, name);
        }
            

    }

   /**
   * An action class to verify all devices on the server.
   **/
    public static class VerifyServerAction extends DevicesCnfNWCnfAction
    {

	/**
	 * Only sets the label and menu placement; the verification itself comes from
	 * DevicesCnfNWCnfAction.
	 */
	public VerifyServerAction() 
        { 
            super(NetWorkerConstants.NSRVAL_VERIFY_ENTIRE_SERVER, 
                  null,
                  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60, 40,
                                        new NamedMenuLocation(NetWorkerConstants.GTV_MENU_DEVICE_TASK_SERVER_CONFIG, 60, 2)),
                  null, // toolBarLocation
                  new MenuLocation(0, 30));
        }
    }

}
