package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.remote.RemoteAgentWizardInteractionApi;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

/**
 * Wizard page for choosing backup and recover storage node affinity; it tracks the last client
 * seen so switching clients reloads that client's values.
 */
public class ClientConfigStorageNodePage extends ClientConfigCommonPage
{
    private String prevClientName = null;

    public ClientConfigStorageNodePage( ClientConfigWizard  configWizard )
    {
        super(configWizard);
    }

    @Override
    public boolean init( GtObject obj )
    {
        return true;
    }

    @Override
    public boolean preProcessPage( GtActionEvent e )
    {
        // only modify client wizard values if user selects a different client from the sidebar;
        // the parallelism of the properties page, which comes before this page, stays
        if (prevClientName == null || !prevClientName.equals(configWizard.getClientName())) {
            prevClientName = configWizard.getClientName();

            GtAttr parallelism = configWizard.getWizard().getPanel().getAttr("wizard_base.parallelism");
            configWizard.setGlobalClientValues();
            configWizard.getWizard().getPanel().setAttr("wizard_base.parallelism", parallelism);
        }
        return ( processPage(e) );
    }

    @Override
    public boolean processPage( GtActionEvent e )
    {
        GwtWizard wizard = configWizard.getWizard();

        // put out information message about effect of wizard changes
        GtAttrList  al = new GtAttrList();
        // The sibling note is set every time, empty when there are no siblings, so a note from an
        // earlier client does not stay on screen.
        al.addAttr(new GtAttr("text", new GtValue(configWizard.chosenClientHasSiblings ? "* Note that a client is already configured for this host so changing\nstorage node parameters will effect all clients for this host." : "" )));
        wizard.getPanel().updateMeta(new GtAttr("storage_node_comment", new GtValue(al)));


        /*
         * Check if user has checked atleast one storage node.
         */
        GtValueList vl = wizard.getPanel().getValueListForAttrInPanel("wizard_base.storage_node_data", "storage_node_data");
        // Stays false when the list is null or empty, which with the custom list option selected
        // disables Next.
        boolean checked=false;
        if (vl != null && vl.size() > 0)
        {
            for (int i=0; i<vl.size(); i++)
            {
                // Each row must carry an sn_selected attr with at least one value; a row without
                // it would throw here.
                checked = ((GtValue)vl.elementAt(i)).getAttrListValue().getAttr("sn_selected").getValueList().getFirstValue().getBooleanValue();
                if (checked) break;
            }
        }
        // disable next button if particular storage node option is selected and there is no
        // corresponding custom list or if the custom list is empty.
        boolean disable = wizard.getPanel().getSelection("sn_radio_pane").getValueList().valueAt(0).getStringValue().equals(NetWorkerConstants.GTV_AFFINITY_SN_LIST) && (vl==null || vl.size() == 0 || !checked);

        // The button name is reset first because another page may have renamed it.
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);

        if (disable)
        {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            if (e.getName().equals("Sidebar"))
            {
                // jump to the requested sidebar link page since the current page is invalid now
                wizard.setCurrentPage(e.getData().toString());
            }
            // if the current page is invalid, we need to clear sidebar links after the current page
            configWizard.clearSidebarHyperLinks();
        }
        else
        {
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        }

        return(true);
    }

    @Override
    public boolean postProcessPage( GtActionEvent e )
    {
        prevClientName = configWizard.getClientName();
        return(true);
    }

    @Override
    public boolean getUserConfirmation()
    {
        return(true);
    }

    @Override
    public String getReviewContents()
    {
        /*
         * Check and see if the storage node panel is different and add a review page item
         */
        GwtWizard wizard = configWizard.getWizard();
        StringBuffer   results = new StringBuffer();

        // Review mode keeps real node names so the comparison runs against the initial values,
        // which were not adjusted to "nsrserverhost".
        GtValueList vl   = getSelectedStorageNodeValues(wizard, false, true);
        GtAttr      attr = configWizard.getClientInitialValues().getAttr("storage nodes");

        // Nothing is listed when there was no initial value, so a new client shows no backup
        // storage node line here.
        if (attr != null && vl != null && !attr.getValueList().equals(vl))
            addReviewItem(results,I18N.JI18N(3190 , "Storage Nodes"), RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(vl));

        vl   = getSelectedStorageNodeValues(wizard, true, true);
        attr = configWizard.getClientInitialValues().getAttr("recover storage nodes");

        // add the recover storage nodes item if it differs from the client's initial value

        GtValueList recDef = null;

        if (attr != null && attr.getValueList() != null)
            recDef = attr.getValueList();

        // A null list means the recover default is selected, so a difference in either direction
        // is reported, null shown as backup affinity.
        if ( (vl != null && recDef == null) || (vl == null && recDef != null) ||
                (vl != null && recDef != null && !vl.equals(recDef)) )
        {
           addReviewItem(results,I18N.JI18N(62000, "Recover Storage Nodes"), (vl == null ? I18N.JI18N(66254, "Use Backup Affinity") :  RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(vl)));
        }


        return(results.toString());
    }

    @Override
    public GtAttrList getPageAttrs()
    {
        GwtWizard wizard = configWizard.getWizard();

        GtAttrList   al = new GtAttrList();
        GtAttr       attr = new GtAttr("storage nodes", 6);
        // Review is false, so the server's own storage node is stored as "nsrserverhost".
        GtValueList  vl = getSelectedStorageNodeValues(wizard, false, false);

        attr.addValueList(vl);
        al.addAttr(attr);

        //set recover storage node.
        attr =  new GtAttr("recover storage nodes", 6);
        vl   =  getSelectedStorageNodeValues(wizard, true, false);
        attr.addValueList(vl);
        al.addAttr(attr);

        return al;
    }

    /**
     * Returns null for the recover default (NONE), a single "nsrserverhost" for the backup default
     * (SERVER), otherwise the checked nodes from the custom list.
     */
    protected GtValueList getSelectedStorageNodeValues(GwtWizard wizard, boolean recover, boolean review) {

        GtValueList vl = null;
        String      attrName = "sn_radio_pane";
        String      dflt     = NetWorkerConstants.GTV_AFFINITY_SERVER;

        if (recover)
        {
          attrName = "rec_sn_radio_pane";
          dflt     =  NetWorkerConstants.GTV_AFFINITY_NONE;
        }

          // if the default option is selected, non recover puts out a value list
          // containing just value "nsrserverhost"
          if (wizard.getPanel().getSelection(attrName).getValueList().valueAt(0).getStringValue().equals(Rebrand.convert(dflt)))
          {
            // for non recover the dflt is SERVER, for recover the dfeault value is NONE.
            if (!recover)
            {
                // put out a value list containing just value "nsrserverhost"
                vl = new GtValueList();
                vl.addValue(new GtValue("nsrserverhost"));
            }
          }
          else
          {
             vl = getSelectedStorageNodeList(wizard,recover);
             // Review leaves names as they are; saved values get the server node swapped for the
             // token.
             if (!review) adjustSelectedStorageNodeList(vl);
          }

          return vl;
    }

    /**
     * Returns null when the path matches nothing; otherwise list order follows the panel rows.
     */
    protected GtValueList getSelectedStorageNodeList(GwtWizard wizard, boolean recover)
    {
        // on specific storage nodes panel and custom list is selected,
        // construct a value list containing all checked items in list
        GtValueList vl   = null;
        GtAttr      attr = wizard.getPanel().getAttr(recover ? "wizard_base.storage_node_recover_data" : "wizard_base.storage_node_data");
        String      path = (recover ?
        		"/wizard_base/storage_node_recover_data/sn_rec_name[sn_rec_selected=true]" :
        		"/wizard_base/storage_node_data/sn_name[sn_selected=true]");

        GtAttrList  al   = GtPath.newInstance().selectAttrs(attr, path);

        if (al != null)
        {
          // construct value list containing all the string values of the selected items
          vl = new GtValueList();

          for (int i = 0; i < al.size(); i++)
            vl.addElement(((GtAttr)al.elementAt(i)).getValueList().getFirstValue());
        }

        return vl;
    }

    protected void adjustSelectedStorageNodeList(GtValueList listToAdjust)
    {
        // Swaps the server's storage node for "nsrserverhost" at the same index, keeping the
        // affinity order; the list is changed in place.
        GtValue foundServer = ClientConfigWizard.findServerStorageNode(configWizard.getSelectedNode(), listToAdjust);
        if (foundServer !=null) {
          int index = listToAdjust.indexOf(foundServer);
          if (index >= 0) {
              // This list of affinity SNs includes the Server Storage Node
              // It is replaced with the token "nsrserverhost"
              listToAdjust.removeElementAt(index);
              listToAdjust.insertElementAt(new GtValue("nsrserverhost"), index);
          }
        }
    }
}
