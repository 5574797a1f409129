/*
 * Tree node for license resources ("NSR license"). It shows expiration dates in the default locale
 * and drops the copy action. Delete is replaced with a single-selection LicenseDeleteAction. When
 * NetWorkerUtil.isNW75 reports true for the provider, LicenseSummary is added at the end of the
 * node actions, the details actions and the enabled details actions.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.NetWorkerUtil;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/** This class is the tree view node for the 'Product License' nodes
 */
public class ConfigNWLicenseNode extends NetWorkerResourceNode {

  public ConfigNWLicenseNode() {
  }

  public ConfigNWLicenseNode(String serverName,
                          RootNavigationNode rootNode,
                          ServiceProvider serviceProvider) {
    super(serverName,
          "NSR license",
          NetWorkerConstants.GTV_NSRTYPE_LICENSE_PL,
          "i_tree_registrations_16",
          rootNode,
          serviceProvider);
  }

  public ConfigNWLicenseNode(String serverName,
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

    public GtObject getDetailsInstanceObject() {
     
        // localize the expiration date
        GtObject defaultObj = super.getDetailsInstanceObject();
        // The date is rewritten only when the attribute exists, has a value list and a first
        // value; otherwise the parent's object is returned unchanged.
        if( defaultObj.getAttrList().findAttr("expiration date") != null &&
            defaultObj.getAttrList().findAttr("expiration date").getValueList() != null) {
            GtValue value = defaultObj.getAttrList().findAttr("expiration date").getValueList().getFirstValue();
            if( value != null) {
                // Changes the first value in place, so the returned object carries the localized
                // text instead of the original.
                defaultObj.getAttrList().findAttr("expiration date").getValueList().getFirstValue().
                        setStringValue(localizeDate(value.toString(), Locale.getDefault()));
            }
        }
        return defaultObj;
    }
   
    //converts an english date to the given locale; if it can't be parsed, the input is returned unchanged
    private static String localizeDate(String inputdate, Locale locale){
        
        String localizedDate = null;
        // The input is parsed as an English medium-style date and formatted again in the medium
        // style of the given locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH );
        DateFormat dateFormatLocale = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        try {
            Date date = dateFormat.parse(inputdate); 
            localizedDate = dateFormatLocale.format(date);
        } catch(ParseException e) {
            System.err.println("Input date was not correct. Can not localize it.");
            // On a parse failure the original string is returned, so unparsable dates are still
            // shown as received.
            localizedDate = inputdate;
        }
        return localizedDate;
    }

  public Class[] getNodeActionClasses() {
      // for nw7.5, add license summary action to the original 
     if (!NetWorkerUtil.isNW75( getServiceProvider())) {
        return super.getNodeActionClasses(); 
     }
     Class[] sclasses = super.getNodeActionClasses(); 
     // Copies the parent's actions into an array one longer and puts LicenseSummary in the last
     // slot.
     Class[] classes = new Class[ sclasses.length+1];
     System.arraycopy( sclasses, 0, classes, 0, sclasses.length);
     classes[sclasses.length] = LicenseSummary.class;   
     return classes; 
  }

  public Class[] getDetailsActionClasses()
  {
     Class [] tmp = super.getDetailsActionClasses();
     Class []classes;
     
     // Sizing assumes the parent's list contains the copy action, which the loop skips. For
     // example, with four parent classes including copy, the non-7.5 array has three slots. The
     // 7.5 array keeps all four, and the loop fills only three, leaving one slot for
     // LicenseSummary.
     if (!NetWorkerUtil.isNW75( getServiceProvider())) {
         classes = new Class [tmp.length-1];
     } else {
         classes = new Class [tmp.length];
     }

      int i,j;
       
      for (i = 0, j= 0; i < tmp.length; i++) 
      {
          if (tmp[i].equals(RapResourceCopyAction.class))
              // skip the copy action
              continue;
          if (tmp[i].equals(RapResourceDeleteAction.class)) {
              // replace the delete action with our own
              classes[j] = LicenseDeleteAction.class;          
          } else {
              classes[j] = tmp[i];
          }
          // j advances only for kept entries, so after the loop it indexes the first free slot.
          j++;
      } 
      // for nw7.5, the summary action is the last action:
      if (NetWorkerUtil.isNW75( getServiceProvider()))
          classes[j] = LicenseSummary.class;
    return classes;
  }
   
  public BasicAction[] detailsActionsToEnable() { 
     if (!NetWorkerUtil.isNW75( getServiceProvider()))
       return super.detailsActionsToEnable();
     BasicAction[] sactions = super.detailsActionsToEnable(); 
     BasicAction[] actions = new BasicAction[ sactions.length+1];
     System.arraycopy( sactions, 0, actions, 0, sactions.length);
     // The enabled actions are extended the same way, so LicenseSummary is enabled alongside the
     // parent's actions.
     actions[sactions.length] =
       getRootNode().getDetailsActionForNode(this.getClass(), LicenseSummary.class); 
     return actions;
  }
 
 public static class LicenseDeleteAction extends RapResourceDeleteAction {
 
    @Override
        public void performAction(ActionEvent event) throws UnsupportedSelectionException 
        {
            ConfigNWLicenseNode node = (ConfigNWLicenseNode) getSelection();

            // Returns silently when nothing is selected or the selected resource cannot be
            // identified.
            if( node == null || !node.identifySelectedResource()) 
                return;
            // More than one selected resource id raises UnsupportedSelectionException instead of
            // deleting several licenses.
            if ( node.getResidSelected().length > 1 ) {
                // expect only one selected presently 
                throw new UnsupportedSelectionException();
            }
            delete( node);
      } 
  }
}
