package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;

import java.util.Enumeration;

/** This class is the tree view node for the 'Notification' nodes
 */
public class ConfigNWNotificationNode extends NetWorkerResourceNode
{
  // represents the status for this server to append mail home or not
  private Boolean mailHomeFlag = null;
  /**
   * Status value on the NSR resource that marks mail home as on; matched exactly, case included.
   */
  private static final String MAIL_HOME_ON = "mail home=true";

  public ConfigNWNotificationNode() {
  }

  public ConfigNWNotificationNode(String serverName,
                          RootNavigationNode rootNode,
                          ServiceProvider serviceProvider) {

    super(serverName,
          "NSR notification",
          NetWorkerConstants.GTV_NSRTYPE_NOTIFICATION_PL,
          "i_tree_notify_16",
          rootNode,
          serviceProvider);
  }

  public ConfigNWNotificationNode(String serverName,
                          String resourceType,
                          String nodeName,
                          String iconName,
                          RootNavigationNode rootNode,
                          ServiceProvider serviceProvider) {

    super(serverName,
          resourceType,
          nodeName,
          iconName,
          rootNode,
          serviceProvider);
  }

  /** For the mail home check box, the probelm is that it's status value
      wants to stay with the NSR resource, even tho it's a notification
      resource. So we have to check if mail_home is ON, by looking at
      the NSR resource.
  */
  protected boolean getMailHomeEnabled()
  {
      // Cached after the first call, so a server change of mail home is not seen until a new node
      // is made.
      if( mailHomeFlag != null)
          return mailHomeFlag.booleanValue();

      boolean found = false;
      try
      {
          GtAttrList wantedList = new GtAttrList();
          wantedList.addAttr( new GtAttr("status", 6));
          // No query filter: the first NSR resource returned is taken as the server's.
          GtObjectList res = performRapQuery("NSR", null, "networker/query_resources", wantedList);            
           if( res != null && res.size() > 0)
           {
               if (res.objectAt(0).getAttrList().getAttr("status") != null) {
                 GtValueList vl = res.objectAt(0).getAttrList().getAttr("status").getValueList();
                 for(Enumeration values = vl.values(); values.hasMoreElements() && !found;)
                 {
                     GtValue tmpVal = (GtValue)values.nextElement();
                     if(tmpVal.getStringValue().compareTo(MAIL_HOME_ON) == 0)
                     {
                         found = true;
                     }
                 }
               } 
           }
       }
       catch(Exception e)
       {
           GwtDialog.exceptionDialog(getServiceProvider(), e);
       }
       // A failed query is cached as false, which hides the Mail Home Events tab for this node's
       // lifetime.
       mailHomeFlag = new Boolean(found);
       return mailHomeFlag.booleanValue();
  }

  /** Removes the 'Mail Home Events' tab when mail home is not enabled
      on the server.
  */
  protected void processMeta(GtObject metaObj) throws Exception
  {
      if (metaObj != null && getMailHomeEnabled() == false ) {
      GtAttrList dispDescriptor = metaObj.getAttrList().
          getSingleValueForAttr("display_desc").
          getAttrListValue();
      GtAttrList attrDisplay = dispDescriptor.getSingleValueForAttr("attribute_display").
          getAttrListValue();
      GtValueList vlNames = attrDisplay.getAttr("tab_names").getValueList();
      GtValueList vlComp = attrDisplay.getAttr("components").getValueList();

      // note, we remove only one Mail Home Events tab, searching from the end
      boolean found = false;
      // Tab names and components are parallel lists, so the same index must be removed from both.
      for (int i= vlComp.size()-1; i >=0 && !found; i--) {
         GtAttrList al = vlComp.valueAt(i).getAttrListValue();
         GtAttr attr = (GtAttr) al.elementAt(0);
         if (attr.getName().compareTo("Mail Home Events") == 0) {
             vlComp.remove(i);
             vlNames.remove(i);
             found = true;
         }
      }
    }
  }
}
