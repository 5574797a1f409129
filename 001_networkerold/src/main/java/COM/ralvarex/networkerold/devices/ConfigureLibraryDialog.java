/*
 * Builds a dialog that lists storage nodes as table rows, with one checkbox column and one hidden
 * device-name column for each library drive, and turns the checked cells back into a configure or
 * reconfigure request. The constructor hands the static getDlgMeta (layout) and getInstance
 * (initial row data) to the superclass, then builds a Model from the same inputs.
 * Model.getConfigMsg later reads the edited rows from m_instance's "table_display" attribute and
 * relies on the cell order that getInstance writes for each drive: the checkbox, then the hidden
 * column, then the original device name. getConfigMessage and getConfigData pass the Model's
 * message name and payload on through the superclass overrides.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.I18N;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * <code>ConfigureLibraryDialog</code> is a dialog used to either configure or reconfigure
 *  the drives of a library on the storage nodes.
 */
class ConfigureLibraryDialog extends ConfigureDeviceDialog implements GtActionListener
{
    /**
     * Row attribute whose yes/no value picks the warning icon in the storage node column; it also
     * takes the slot "hidden_column0", so the drives' hidden columns are numbered from 1.
     */
    public static final String WARN_ICON_COL = "hidden_column0";

    /**
    * Class which contains the model data for this dialog.
    */
    public class Model
    {
        protected String        m_serverName; // corresponding the server name
        /**
         * Stays 0 when the action matches neither constant, so any unknown action is sent as a
         * reconfigure.
         */
        protected int           m_confType; // configure(=1) or reconfigure(=0)
        protected String        m_deviceName; // the library name being serviced with this dialog
        protected String        m_snodeName;  // the storage node selected
        protected String        m_message;
        /**
         * Drive records, each an attribute list carrying at least "name", "element_address",
         * "drive_serial_no" and "device_type".
         */
        protected GtValueList   m_driveData;  // device data

        /**
        * Default constructor.
        */
        public Model()
        {
            // Leaves every field null and m_confType at 0; getConfigMsg then skips its drive loop
            // because m_driveData is null.
            super();
        }

        public Model (String p_serverName, String p_action, 
                      String p_deviceName, 
                      String p_snodeName, 
                      GtValueList p_driveData)
        {
            m_serverName = p_serverName;
            if (p_action.equals(ConfigureDeviceDialog.CONFIGURE))
                m_confType = 1;
            else if (p_action.equals(ConfigureDeviceDialog.RECONFIGURE))
                m_confType = 0;
            // Both actions use the same message name, so only the library_conf_type value tells
            // the receiver which one it is.
            m_message = "networker/reconfig_storage_node_library";
            m_deviceName = p_deviceName;
            m_snodeName = p_snodeName;
            m_driveData = p_driveData;
        }

        /**
        * The message to send when the configuration is applied.
        * @return A gwt message name.
        */
        public String getMessage()
        {
            return m_message;
        }

        /**
        * Build the GT object to send when the configure text message is sent.
        * @return The target of the gwt "configure text" message.
        */

        public GtObject getConfigMsg()
        {
            //drive_data attr in Action attr
            GtAttr l_drives = new GtAttr ("drive_data");
           
	
            //where the table data retrieved from, used to get the configured devices
	    GtValueList l_snodeInstances = m_instance.getAttrList().findAttr("table_display").getValueList() ;
            
            //process each drive
            for (int i=0; m_driveData!=null && i<m_driveData.size(); i++)
            {
                // One output entry is built for each drive, whether or not any storage node row
                // has it checked.
                GtAttrList l_drv = new GtAttrList();
                GtAttrList l_drvData = ((GtValue) m_driveData.elementAt(i)).getAttrListValue();
                // Copies the attributes in s_neededDrvAttrs order; device_type is sent under the
                // name "model" rather than copied as-is.
                for (int j=0; j<s_neededDrvAttrs.length; j++)
                {
                    if (s_neededDrvAttrs[j].equals("device_type"))
                        l_drv.addAttr(GtAttr.createSimple ("model", l_drvData.findSingleValueForAttr("device_type").getStringValue()));
                    else
                        l_drv.addAttr(l_drvData.findAttr(s_neededDrvAttrs[j]));
                }
               
                GtValueList l_snodePathList = new GtValueList();
                // The drive name is also the name of its checkbox cell in each row, which is how
                // the rows are matched below.
                String l_drvName = (l_drvData.findSingleValueForAttr ("name")).getStringValue();

      		//search all rows in the table data if any storage node device is checked in a row, 
		//if yes the drive name and its attribute will be included in the configure message send to server          
	        for (int j=0; j < l_snodeInstances.size(); j++)
		{
		   // Each row is an attribute list keyed by column name, in the shape getInstance builds.
		   GtAttrList l_snodeInstance = ((GtValue) l_snodeInstances.elementAt(j)).getAttrListValue();
                  
		   GtAttrList l_pathList = new GtAttrList();
           	   
		   // if the drive is checked, the device name is two columns after it
		   for (int k=0; k<l_snodeInstance.size(); k++)
		   {
		      GtAttr l_attr = (GtAttr) l_snodeInstance.elementAt(k);
 		      // A row that has no cell for this drive never matches, so it adds nothing for this
 		      // drive.
 		      if (l_drvName.equals(l_attr.getName()) && l_attr.getValueList().getFirstValue().getBooleanValue())
		      {
                          l_pathList.addAttr(GtAttr.createSimple (
                                             "storage_node",
                                             (l_snodeInstance.findSingleValueForAttr ("storage node")).getStringValue()));

			  // k+2 skips the hidden column and lands on the "original device name" cell. That
			  // cell holds the full device string for devices already configured in the library
			  // and the parsed path otherwise.
			  l_pathList.addAttr(GtAttr.createSimple("device_name",
						    ((GtAttr)l_snodeInstance.elementAt(k+2)).getValueList().getFirstValue().getStringValue()));
           
			  // getInstance puts a drive into a row at most once, so stopping at the first match
			  // loses nothing.
			  break;
		      }
		   }//for
     
		   // should add only if in the list
		   if (!l_pathList.isEmpty()) 
			l_snodePathList.addValue(new GtValue(l_pathList));
		}//for
         	
		// A drive with no checked rows is still sent, just without a "devices" attribute.
		if (!l_snodePathList.isEmpty())
		{	
	           GtAttr l_snodePaths = new GtAttr ("devices");
		   l_snodePaths.addValueList(l_snodePathList);

		  l_drv.addAttr(l_snodePaths);
		}
        
                l_drives.addValue(new GtValue (l_drv)); 
            }

            //attributes in actionAttr
            GtAttrList l_msgAttrs = new GtAttrList();
            // The request carries server, conf type, library and storage node at top level,
            // followed by the per-drive list.
            l_msgAttrs.addAttr(GtAttr.createSimple ("server_name", m_serverName));
            GtAttr l_attr = new GtAttr ("library_conf_type");
            l_attr.addValue (new GtValue (m_confType));
            l_msgAttrs.addAttr(l_attr);
            l_msgAttrs.addAttr(GtAttr.createSimple ("library_name", m_deviceName));
            l_msgAttrs.addAttr(GtAttr.createSimple ("storage_node", m_snodeName));
            l_msgAttrs.addAttr(l_drives);

	        
            GtObject l_msg = new GtObject();
            l_msg.addAttrList(l_msgAttrs);
            return l_msg;
	
        }
    }

    public ConfigureLibraryDialog(ServiceProvider p_svcProv, boolean modal, 
                                  String p_serverName,
                                  String p_snodeName, 
                                  String p_deviceName, 
                                  String p_deviceRefName, 
                                  GtValueList p_driveData,
                                  String p_action)
    { 
        // Any action other than CONFIGURE selects the reconfigure view name.
        super(p_svcProv,
               (CONFIGURE.equals(p_action)) ? 
                    NetWorkerConstants.GTV_CONFIGURE_LIBRARY : 
                    NetWorkerConstants.GTV_RECONFIGURE_LIBRARY, 
               modal, 
               getDlgMeta(p_deviceName, p_driveData, p_action), 
               getInstance(p_serverName, 
                           p_snodeName, 
                           p_deviceRefName, 
                           p_driveData, 
                           p_action));

        // m_model is assigned only after the superclass constructor returns, so anything the
        // superclass runs during construction sees it as null.
        m_model = new Model (p_serverName, 
                             p_action, 
                             p_deviceName, 
                             p_snodeName, 
                             p_driveData);                                                                         
    }

    /**
     * Builds the display description of this dialog.
     * @return the display description for this dialog.
    */
    protected static GtObject getDlgMeta(String p_libraryName,
                                  GtValueList p_driveData, String p_action)
    {
        MetaHelper l_dlgHlp = new MetaHelper();

        // Add the panel for the top part, which contains
        // the storage node and library name.
        MetaHelper l_panelHlp = new MetaHelper();
        String l_panelName = null;
        // An action matching neither constant leaves l_panelName null, and that null is used both
        // as the group box title and as the component key at the end of this block.
        if (p_action.equals(CONFIGURE)) 
            l_panelName = I18N.JI18N (17310, "Library to configure");
        else if (p_action.equals(RECONFIGURE)) 
            l_panelName = I18N.JI18N (17311, "Library to re-configure");
        l_panelHlp.addAttr(GtAttr.createSimple ("display_name", l_panelName));                                    
        l_panelHlp.addAttr(GtAttr.createSimple ("label_type", "group_box"));
        MetaHelper l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple ("display_name", I18N.JI18N (17312, "Storage node name")));
        l_currCmpnt.addAttr(GtAttr.createSimple ("flags", "ro"));
        l_panelHlp.addComponent("storage node", l_currCmpnt.getMeta());
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple ("display_name", I18N.JI18N (17313, "Library name")));
        l_currCmpnt.addAttr(GtAttr.createSimple ("flags", "ro"));
        l_panelHlp.addComponent("library_name", l_currCmpnt.getMeta());
        l_dlgHlp.addComponent(l_panelName, l_panelHlp.getMeta());
         
        // Build up the information about the table we will display.
        // Form the columns meta data
        ArrayList<String> l_colNames = new ArrayList<>();
        ArrayList<GtAttrList> l_colMeta = new ArrayList<>();  
        l_colNames.add ("storage node");  
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        // The storage node column shows an icon chosen from the value in the WARN_ICON_COL cell of
        // the same row.
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_reference_column", WARN_ICON_COL));
        l_colMeta.add(l_currCmpnt.getMeta());  
        l_colNames.add(WARN_ICON_COL);  // column whose value selects the warning icon of the storage node
        l_currCmpnt = MetaHelper.getSingleTxtHlp();  
        l_currCmpnt.addAttr(GtAttr.createSimple("display_name", "dummy value"));
        // The warning column's values are limited to the yes and no buttons, and it has a single
        // icon name in its icon domain.
        GtAttr l_domain = new GtAttr("domain");
        l_domain.addValue(new GtValue(GtConstants.GTV_YES_BUTTON));
        l_domain.addValue(new GtValue(GtConstants.GTV_NO_BUTTON));
        l_currCmpnt.addAttr(l_domain);
        l_domain = new GtAttr("icon_domain");
        l_domain.addValue(new GtValue("i_table_notify_16"));
        l_currCmpnt.addAttr(l_domain);
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_display_mode", "icon_labeled"));
        l_colMeta.add(l_currCmpnt.getMeta());
        GtAttr l_width = new GtAttr ("widths");
        // Widths start with 100 and gain 125 for each drive in the loop below.
        l_width.addValue (new GtValue (100));
        GtAttr l_editableCols = new GtAttr ("editable_columns");
        for (int i=0; p_driveData!=null && i<p_driveData.size(); i++)
        {
            GtAttrList l_drvData = ((GtValue) p_driveData.elementAt(i)).getAttrListValue();
            GtValue l_drvName = l_drvData.findSingleValueForAttr("name");
            l_colNames.add(l_drvName.getStringValue());
            // Only drive columns are listed as editable, so the storage node, warning and hidden
            // columns cannot be changed in the table.
            l_editableCols.addValue(l_drvName);

            // check box column of the drive, displayed with the text of its hidden column
            l_currCmpnt = MetaHelper.getCheckBoxHlp();
            // The offset i+1 keeps drive numbering clear of hidden_column0, which WARN_ICON_COL
            // uses; the checkbox shows the text of its own hidden column.
            l_currCmpnt.addAttr(GtAttr.createSimple ("display_reference_column", "hidden_column" + (i+1) ));
            l_colMeta.add(l_currCmpnt.getMeta());

            l_colNames.add("hidden_column" + (i+1));  // hidden column holding the device name

            l_currCmpnt = MetaHelper.getSingleTxtHlp();
            l_colMeta.add(l_currCmpnt.getMeta());

            l_width.addValue (new GtValue(125));
        }
        GtAttrList l_al = new GtAttrList();
        l_al.addAttr (GtAttr.createSimple ( 
                           "label_type", 
                           "label_skip"));
        l_al.addAttr (l_editableCols);
        l_al.addAttr (l_width);       // table column widths
        GtAttr l_attr = GtAttr.createSimple ("flags", "extended_data_mapping");
        l_al.addAttr (l_attr);

        l_currCmpnt = MetaHelper.getTableHelper (l_al, l_colNames, l_colMeta);
        l_currCmpnt.setPos (0, 0);
        // The same key names both the table inside the panel and the panel inside the dialog.
        String l_tableAttrName = "table1";

        // Create a meta panel object for the two primary display components
        // for this dialog.
        l_panelHlp = new MetaHelper();
        l_panelHlp.addAttr(GtAttr.createSimple ("display_name", I18N.JI18N (17307, "Configure devices on various storage nodes using existing drive connectivity")));
        l_panelHlp.addAttr(GtAttr.createSimple("label_type", "group_box_extend"));
        l_panelHlp.addComponent(l_tableAttrName, l_currCmpnt.getMeta());

        
	// Add the legend describing the various icons for the table devices' display section
        MetaHelper l_warnLegend = new MetaHelper();
        
        l_currCmpnt = new MetaHelper();
        // The legend is laid out on one grid row: the icon at column 0 and its explanation text at
        // column 1.
        l_currCmpnt.setPos(0, 1); // no label, warning sign
        l_currCmpnt.addAttr(GtAttr.createSimple("ornament", "Image"));
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_name", "i_table_notify_16"));
        l_warnLegend.addComponent("warning_icon", l_currCmpnt.getMeta());

        l_currCmpnt = new MetaHelper();
        l_currCmpnt.addAttr(GtAttr.createSimple("label_type", "label_left"));
        l_currCmpnt.setPos(1, 1);
        l_currCmpnt.addAttr(GtAttr.createSimple("ornament", "Comment"));
        l_currCmpnt.addAttr(GtAttr.createSimple("text",
                             I18N.JI18N (17308, "This storage node's configuration may not be up-to-date.  A re-scan operation is suggested to ensure the configuration is current.")));
        l_warnLegend.addComponent("warning_text", l_currCmpnt.getMeta());
        l_panelHlp.addComponent("warning_legend", l_warnLegend.getMeta());         

        l_dlgHlp.addComponent(l_tableAttrName, l_panelHlp.getMeta());
        // The button panel is added last, after both content components.
        addBttnPanel(l_dlgHlp);

        return l_dlgHlp.getDispDesc();
    }

   
    /**
    * Generates the <code>GtObject</code> instance for this dialog.
    *
    * @return the instance object.
    *
    */
    protected static GtObject getInstance (String p_serverName, String p_snodeName,
                                           String p_deviceName,
                                           GtValueList p_driveData, 
                                           String p_action)
    {
        // Top-level attribute names match the component keys "storage node" and "library_name"
        // used in getDlgMeta, so those read-only fields are filled from them.
        GtObject ret = new GtObject();
        ret.addAttr(GtAttr.createSimple("storage node",p_snodeName));
        ret.addAttr(GtAttr.createSimple("library_name",p_deviceName));


        // Each entry is an attribute named after a storage node, wrapping that row's attribute
        // list; several entries can share one node name.
        Vector<GtAttr> rowCache = new Vector<>();

	// Unlike getDlgMeta, this loop does not test p_driveData for null, so callers must pass a
	// list.
	for (int i=0; i<p_driveData.size(); i++)
        {
           GtAttrList drvData = (p_driveData.valueAt(i)).getAttrListValue();
     
	   // Drives with no "devices" attribute add no cells to any row.
	   GtValueList devices = drvData.getValueListForAttr("devices");
           String driveName = drvData.getSingleValueForAttr("name").getStringValue(); 
           if (devices != null)
           {

              // config_in_lib is read by the same index j as devices, so a "Yes" at position j
              // marks device j as already configured.
              GtValueList inLibrary = drvData.getValueListForAttr("config_in_lib");
   	      for(int j=0; j<devices.size(); j++)
	      {
	         // Element 0 of the result is used as the storage node row key and element 1 as the
	         // device path shown in the hidden column.
	         String[] ar = DevicesNWUtil.parseDeviceName (p_serverName, devices.valueAt(j).getStringValue(), true);
		 GtAttr attr = null;
		 // Reuses the first cached row for this node that has no cell for this drive yet. For
		 // example, if D1 has paths p1 and p2 on nodeA, p1 goes into the first nodeA row and p2
		 // opens a second nodeA row.
		 for (GtAttr tmp: rowCache) 
                 { 
                    if (tmp.getName().equals(ar[0]))
                    {
                       GtAttrList temp = (tmp.getValueList().valueAt(0)).getAttrListValue();
                       if (temp.getAttr(driveName) == null)
                       {
		          attr = tmp;
		          break;
                       }
                    }
                 }  
			    
                 // A new row starts with the node name and the warning value set to no.
                 if (attr == null)
		 {
	           GtAttrList alnew = new GtAttrList();
	           alnew.addAttr(new GtAttr("storage node", new GtValue(ar[0])));
	           alnew.addAttr(new GtAttr(WARN_ICON_COL, new GtValue(GtConstants.GTV_NO_BUTTON)));
	           attr = new GtAttr(ar[0], new GtValue(alnew));
	           rowCache.addElement(attr);
                 } 
                 GtAttrList al = (attr.getValueList().valueAt(0)).getAttrListValue();
                 
		 boolean configured = false;
		 // valueAt(j) assumes config_in_lib has at least as many entries as devices.
		 if (inLibrary != null && inLibrary.valueAt(j).getStringValue().equals("Yes"))
		    configured = true;
	         // These three cells must stay in this order, because getConfigMsg finds the device
	         // name two positions after the checkbox.
	         al.addAttr(new GtAttr(driveName, new GtValue(configured)));  
	         al.addAttr(new GtAttr("hidden_column" + (i+1), new GtValue(ar[1])));  
	         al.addAttr(new GtAttr(GTA_ORIGINAL_DEVICE_NAME +(i+1), 
                                       new GtValue(configured? devices.valueAt(j).getStringValue(): ar[1])));
              }
           }
      	}

        GtAttr tbl_instance = new GtAttr("table_display", 9);
        // Rows are emitted in the order they were first created.
        for (int i=0 ; i<rowCache.size(); i++)
	   tbl_instance.addValue(((GtAttr)rowCache.elementAt(i)).getValueList().valueAt(0));

        ret.addAttr (tbl_instance);
        return ret;
    }
    

    /**
     * For each path, takes the next row at or after rowIndex whose storage node is p_snName, or
     * appends a new row for that node. It returns the advanced index so a later call continues
     * from there instead of reusing earlier rows.
     */
    private static int addRow(GtValueList p_rows, GtValueList p_paths, 
                              GtAttrList p_drvData, String p_snName,
                              int rowIndex, int colIndex, boolean check) 
    {
        for (int k=0; k<p_paths.size(); k++)
        {        
           String l_path = (p_paths.valueAt(k)).getStringValue();

           // if this storage node is an existed row or not
           GtAttrList l_curRow = null;
           boolean found = false;
           // Rows that do not match are stepped over for good; rowIndex moves past them as well as
           // past the match.
           while(rowIndex < p_rows.size())
           {
               String l_name = (p_rows.valueAt(rowIndex)).getAttrListValue().getSingleValueForAttr("storage node").getStringValue();
               if (l_name.equals(p_snName))
               {
                    l_curRow = (p_rows.valueAt(rowIndex)).getAttrListValue();
                    found = true;
                    rowIndex++;
                    break;
               }
               rowIndex++;
          }

          if (!found)
          {   
               l_curRow = new GtAttrList();
               addNameCol(l_curRow, p_snName);            
          }

          // colIndex+1 becomes the hidden column's number, which keeps the numbering clear of
          // hidden_column0.
          addColInstance(p_drvData, check, l_curRow, colIndex+1, l_path);  
          if (!found)
          {
             p_rows.addValue(new GtValue(l_curRow));
             // After an append, rowIndex moves past the new row, so the next path cannot match it
             // again.
             rowIndex++;
          }
        } 

        return rowIndex;
    }

    /**
    * Adds a storage node name column
    */
    private static void addNameCol(GtAttrList p_curRow, String p_snName)
    {
        // When snodeWarn is called, the row holds only the storage node name.
        p_curRow.add(GtAttr.createSimple("storage node",p_snName));
        if (snodeWarn(p_curRow))
            p_curRow.add(GtAttr.createSimple(WARN_ICON_COL,GtConstants.GTV_YES_BUTTON));
        else
            p_curRow.add(GtAttr.createSimple(WARN_ICON_COL,GtConstants.GTV_NO_BUTTON));
    }

    /**
    * Build the cell value for the unconfigured table item
    */
    private static GtValueList getUnconfiguredPath(GtAttrList p_drvData, GtAttrList p_snodeData) 
    {
        // Serial numbers and device names are parallel lists on the node. For example, serials
        // [S1,S2,S1] with names [a,b,c] and a drive serial S1 give [a,c].
        GtValueList l_paths = new GtValueList();
        String l_driveSerialNo = (p_drvData.getAttr("drive_serial_no")).getValueList().getFirstValue().getStringValue();

        GtValueList l_unconfDrvSNLst = p_snodeData.getAttr("unconfig device serial numbers").getValueList();
        // Returns null rather than an empty list whenever either list is missing or empty, or when
        // nothing matches.
        if (l_unconfDrvSNLst == null || l_unconfDrvSNLst.isEmpty()) 
            return null;

        GtValueList l_unconfDrvPathLst = p_snodeData.getAttr("unconfig device names").getValueList();
        if (l_unconfDrvPathLst == null || l_unconfDrvPathLst.isEmpty())
            return null;

        // The loop is bounded by the shorter of the two lists, so extra entries in the longer one
        // are ignored.
        for (int i=0; i<l_unconfDrvSNLst.size() && i<l_unconfDrvPathLst.size(); i++)
        {
            if (l_driveSerialNo.equals((l_unconfDrvSNLst.valueAt(i)).getStringValue()))
                 l_paths.addValue(new GtValue ((l_unconfDrvPathLst.valueAt(i)).getStringValue()));
        }
        if (l_paths.size() == 0 )
            l_paths = null;

        return l_paths;
    }

    /**
    * Build the cell value for the configured table item and the device path
    */
    private static GtValueList getDrivePath(GtAttrList p_drvData, GtAttrList p_snodeData) 
    {
        // Keeps the drive's device paths that also appear in the node's configured list; a path
        // listed twice there is added twice.
        GtValueList paths = new GtValueList(); 
        GtValueList l_confDrvLst = p_snodeData.getAttr("list of configured devices").getValueList();
        if (l_confDrvLst == null || l_confDrvLst.isEmpty())
            return null;
    
        GtValueList l_paths = p_drvData.getAttr("devices").getValueList();
        if (l_paths == null || l_paths.isEmpty())
            return null;

	for (int i=0; i<l_paths.size(); i++)
	{
            String l_path = (l_paths.valueAt(i)).getStringValue();
	    for (int j=0;j<l_confDrvLst.size();j++)
	    {
               String drive = (l_confDrvLst.valueAt(j)).getStringValue();
	       if (l_path.equals(drive))
               {
                  paths.addValue(new GtValue((l_path)));
	       }
            }
        }
       
        // Callers get null, not an empty list, when no path matches.
        if (paths.size() == 0)
           paths = null;
 
        return paths;
    }


    /**
    * Adds a configured value for a path to the table data for a device.
    */
    private static void addColInstance (GtAttrList p_currDrive, 
                                        boolean p_configured, 
                                        GtAttrList p_curRow, int p_colIdx, String p_drvPath)
    {
        // Appends the drive's boolean checkbox cell and its hidden path column. Unlike
        // getInstance, it adds no "original device name" cell.
        GtAttr l_currAttr = new GtAttr((p_currDrive.findSingleValueForAttr("name")).getStringValue());
        l_currAttr.addValue(new GtValue(p_configured));
        p_curRow.add(l_currAttr);
        p_curRow.add(GtAttr.createSimple("hidden_column" + p_colIdx, p_drvPath));
    }


    /**
     * The message to send when the configure text message is sent.
     * @return A String containing the name of the message targeted towards the special device.
     */
    @Override
    protected String getConfigMessage()
    {
        // Delegates to the model, which holds a fixed message name.
        return m_model.getMessage();
    }

    /**
     * Gets the data to send when the configure text message is sent.
     * @return The target of the gwt "configure text" message.
     */
    @Override
    protected GtObject getConfigData()
    {
        // Builds a new payload from the current table state on every call.
        return m_model.getConfigMsg();
    }

    ///////////////////////  members


    protected Model m_model;

    /**
     * Group 1 is the text between "rd=" and the first colon, and group 2 is the rest, so
     * "rd=nodeA:/dev/x" yields nodeA and /dev/x.
     */
    protected static Pattern s_snodePathRegex = Pattern.compile("^rd=(\\S+):(\\S+.*)");
    /**
     * Prefix for the per-drive cells numbered like the hidden columns, holding the device string
     * sent back in device_name.
     */
    protected final static String GTA_ORIGINAL_DEVICE_NAME = "original device name";

    /**
     * Order in which getConfigMsg copies drive attributes; device_type is the one entry that is
     * renamed, to "model".
     */
    protected final static String [] s_neededDrvAttrs = {
            "element_address",
            "drive_serial_no",
            "device_type"};
}
