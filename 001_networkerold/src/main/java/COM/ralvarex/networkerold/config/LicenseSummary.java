/*
 * Task-menu action that shows the current server's license conformance summary in a dialog.
 * performAction reads the current server and calls getDetailsData, which queries that server's NSR
 * resource for its conformance text and checksum and reshapes the reply into one object: key-value
 * lines become attributes, a report date becomes formatted text, and each license line becomes a
 * row of a data table. getDetailsData also sets hasSilverKey, which performAction reads straight
 * afterwards to choose between two dialog layouts. The dialog sends its commands back to
 * gtActionPerformed, which handles OK, help and column choosing.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

/*
 * Task action that shows the license conformance summary
 *   of the current server
 */


public class LicenseSummary extends BasicAction 
                               implements GtActionListener
{
  /**
   * Per-run state: serverName feeds the query, metaInfo and dataDialog describe the shown dialog,
   * and hasSilverKey drives the layout choice.
   */
  private String serverName = null;
  private GtObject metaInfo = null;
  private GwtDialog dataDialog = null;
  private boolean hasSilverKey = false;
  
  public LicenseSummary()
  {
    super(I18N.JI18N(67317,"License Conformance Summary"),
          null,
          new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 60L, 10L),
          null,    //accelerator
          new MenuLocation(60L, 10L)
          );
  }
  
  public boolean hasEllipsis () { return true; }
  
  public void performAction(ActionEvent anEvent)
  {
    GtObject instanceData = null;
    serverName = getServiceProvider().getCurrentServer();
    String dlgTableTitle = Rebrand.convert(NetWorkerConstants.GTV_NSRTYPE_NSR) + " " +
        serverName + " - " + I18N.JI18N (67317,"License Conformance Summary");
    if (serverName == null)
    {
      return;
    }
    try
    {
      // Reset before each query because getDetailsData only ever sets it to true; without this a
      // previous run's base license would keep selecting the alternate layout.
      hasSilverKey = false;
      instanceData = getDetailsData ();
      if (instanceData != null)
      {
        // The default layout gets its data table titled with the server name; the alternate layout
        // is loaded as is.
        if (!hasSilverKey)
        {
          metaInfo = Util.getGuiMetaObject(LicenseSummary.class,
                                           "/oily/nwadmin/meta",
                                           "license_conf_summary");
          Util.patchTableTitle(metaInfo,"data",dlgTableTitle);                                         
        }
        else
        {
          metaInfo = Util.getGuiMetaObject(LicenseSummary.class,
                                           "/oily/nwadmin/meta",
                                           "silver_license_conf_summary");
        }
        // Passing this as the listener is what routes the dialog's OK and help commands to
        // gtActionPerformed.
        dataDialog = new GwtDialog(getServiceProvider(),
                             (String)getValue("Name"),
                             false,
                             null,                        //help string
                              GwtDialog.okcanButtons,
                              GwtDialog.okrstcanCloseButtons,
                                               //mod display buttons
                               null,           //mod extra buttons
                               GwtDialog.OK_BUTTON,
                               this, metaInfo, instanceData,
                               (BasicAction[])null, (BasicAction[])null, false,true,
                               null,null);
        dataDialog.show();
      }
      else
      {
        // Reached when the query returns nothing or the reply lacks the conformance checksum.
        GwtDialog.messageDialog(getServiceProvider(),
            I18N.JI18N(70043,"Cannot get requested information from the server. The failure might be due to insufficient privileges"));
      }
    }
    catch (Exception e)
    {
      // Parsing failures from getDetailsData, including the exception for a line without a colon,
      // are shown here as an exception dialog.
      GwtDialog.exceptionDialog(getServiceProvider(),e);
    }
  }
  
  public void gtActionPerformed (GtActionEvent e)
  {
    String cmd = e.getCommand ();
    Debug.println (3,"cmd " + cmd);
    // Only a command coming from a table display builds a column chooser bound to that table; any
    // other source is ignored.
    if (cmd.equals ("info_signed_on"))
    {
      if (e.getSource () instanceof TableGtAttrDisplay)
      {
        TableGtAttrDisplay.ChooseColumnsAction action =
          new TableGtAttrDisplay.ChooseColumnsAction ();
        action.setTable ((TableGtAttrDisplay)e.getSource ());
      }
    }
    else if (cmd.equals (GwtDialog.OK_BUTTON))
    {
      dataDialog = null;
    }
    else if (cmd.equals (GtConstants.GTV_FIELD_HELP_BUTTON))
    {
      String helpString = "help_prev/wwhelp/wwhimpl/js/html/wwhelp.htm#"
        + "href=nw_r_license_conformance_summary.html";
      getServiceProvider().showHelpID("",helpString);
    }
  }
  
   /**
    * Sends one query_resources message for the NSR resource of serverName, asking for the
    * conformance and checksum attributes, and edits the first returned object in place. Returns
    * null for an empty reply or a missing checksum, and throws for a conformance line without a
    * colon.
    */
   private GtObject getDetailsData () throws Exception
  {
    GtObject instanceData = null;
    GtObject query = new GtObject();
    query.addAttr (new GtAttr(
                    "server_name",new GtValue(serverName)));
    GtAttrList queryAttrs = new GtAttrList();
    queryAttrs.addAttr(new GtAttr("type",new GtValue("NSR")));
    query.addAttr(new GtAttr("query_attributes",new GtValue(queryAttrs)));
    GtAttrList wantedAttrs = new GtAttrList();
    wantedAttrs.addAttr(new GtAttr("license conformance",
                                   6));
    wantedAttrs.addAttr(new GtAttr ("license conformance checksum",
                                    6));
    query.addAttr(new GtAttr("wanted_attributes",new GtValue(wantedAttrs)));
    GtObjectList res = getServiceProvider().sendMessage(
                                        "networker/query_resources",
                                        query,"networker/query_resources");
    if (res != null && res.size()>0)
    {
      instanceData = res.objectAt(0);
      GtValue strVal = instanceData.getAttrList().getSingleValueForAttr(
                                       "license conformance checksum");
      if (strVal == null)
        return null;
      // The checksum is also copied into a simple attribute named checksum.
      GtAttr chksum = new GtAttr ();
      chksum.setSimple("checksum",strVal.getStringValue());
      instanceData.addAttr(chksum);
      GtValueList licenseLst = instanceData.getAttrList().getValueListForAttr(
                                       "license conformance");
      GtValueList vlst = new GtValueList();
      boolean haslicense=false;
      for (GtValue val : licenseLst)
      {
        String licstr= val.getStringValue();
        String str0,str1,str2,str3,str4;
        Debug.println(5,"licstr " + licstr);
        if (!licstr.contains(":"))
        {
           throw new Exception (I18N.JI18N(68141,
               "License Summary is not available: ") + licstr);
        }
        String[] strs = licstr.split(":");
        // Key is the text before the first colon, value the text after the first colon-space pair;
        // example: report date: 120 gives key report date and value 120.
        str0 = licstr.substring(0,licstr.indexOf(":"));
        str1 = licstr.substring(licstr.indexOf(": ") + 2,licstr.length());
        // Any non-license line becomes a top-level attribute named after its key, which is how
        // lines such as base license reach the dialog.
        if (!str0.equals("license"))
        {
          if (str0.equals("report date"))
          {
            Debug.println(1,"report date: "+str1);
            try
            {
              // The value is read as whole seconds; holding it in a long makes the multiplication
              // below long arithmetic, so 120 becomes 120000 milliseconds. Text that isn't a
              // positive int skips the formatting and is stored as the raw value instead.
              long datenum = Integer.parseInt(str1,10);
              if (datenum > 0)
              {
                DateFormat format =
                  DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                 DateFormat.MEDIUM);
                String str = format.format(new Date(datenum * 1000));
                instanceData.addAttr (new GtAttr(str0,new GtValue(str)));
                continue;
              }
            }
            catch (NumberFormatException e){}
          }
          else if (str0.equalsIgnoreCase("base license"))
          {
            // Lower-casing makes the match case-insensitive; a base license starting with the
            // tested prefix switches performAction to the alternate layout.
            str4 = str1.toLowerCase();
            if (str4.startsWith("networker source capacity data zone enabler"))
              hasSilverKey = true;
          }
          instanceData.addAttr (new GtAttr(str0,new GtValue(str1)));
          continue;
        }
        haslicense = true;
        GtAttrList alist = new GtAttrList();
        // License lines are split on semicolons and need at least five fields, each read from two
        // characters past its colon; example: license: A; used: 3; count: 5; conf: 60%; notes: ok
        // gives A, 3, 5, 60% and ok. The second and third fields must parse as integers, or a
        // NumberFormatException reaches performAction.
        strs = licstr.split(";");
        str0 = strs[0].substring(strs[0].indexOf(":")+2);
        str1 = strs[1].substring(strs[1].indexOf(":")+2);
        str2 = strs[2].substring(strs[2].indexOf(":")+2);
        str3 = strs[3].substring(strs[3].indexOf(":")+2);
        str4 = strs[4].substring(strs[4].indexOf(":")+2);

        alist.addAttr(new GtAttr(
          "license_name",new GtValue(str0)));
        alist.addAttr(new GtAttr (
          "number_used",
          new GtValue(new Integer (str1).intValue())));
        alist.addAttr(new GtAttr (
          "num_of_license",
          new GtValue(new Integer(str2).intValue())));
        alist.addAttr(new GtAttr (
          "percent_conformance",new GtValue(str3)));
        alist.addAttr(new GtAttr (
          "notes",new GtValue(str4)));
        vlst.addValue(new GtValue (alist));
      }
      // The data table attribute is added only when at least one license line was seen, so a reply
      // with only key-value lines shows no rows.
      if (haslicense)
      {
        GtAttr data = new GtAttr("data");
        data.addValueList(vlst);
        instanceData.addAttr(data);
      }
    }
    return instanceData;
  }
  
}
