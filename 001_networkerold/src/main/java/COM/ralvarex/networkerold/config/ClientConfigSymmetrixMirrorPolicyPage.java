/*
 * Drives the wizard page that picks a Symmetrix mirror type and whether the operation is Local or
 * SRDF, keeping both choices in the mirrortype and local fields. preProcessPage loads them from
 * snapConfig when an existing client is edited. setupPage pushes them into the panel's operation
 * and mirror-type widgets, processPage updates them as the user changes selections, and
 * postProcessPage writes them back to snapConfig. The review text and the application information
 * attributes are built from snapConfig rather than the fields, so they show what postProcessPage
 * last stored.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.util.I18N;

public class ClientConfigSymmetrixMirrorPolicyPage extends ClientConfigCommonPage
{

    /**
     * Choices for the mirror type combo box; the SRDF list differs from the Local one only by R2.
     */
    String localMirrorPolicies[] = { "CLONE", "VDEV", "VPSNAP", "BCV", "ANY"};
    String remoteMirrorPolicies[] = { "CLONE", "VDEV", "VPSNAP", "BCV", "R2", "ANY"};
    /**
     * Current selection, kept across page visits; after postProcessPage it may hold SNAP, which
     * preProcessPage turns back into VDEV.
     */
    String mirrortype = "CLONE";
    boolean local = true;

    public ClientConfigSymmetrixMirrorPolicyPage(ClientConfigWizard  configWizard)
    {
        super(configWizard);
    }

    @Override
    public boolean init( GtObject obj )
    {
        configWizard.snapConfig.cacheClientResource(obj );
        return true;

    }

    @Override
    public boolean preProcessPage( GtActionEvent e )
    {
      if(!configWizard.isCreate()) {
        // When editing an existing client, the saved type replaces the field; a client with no
        // saved type falls back to CLONE.
        if (null == (mirrortype=configWizard.snapConfig.getSymmMirrorType() ) ) {
           mirrortype= "CLONE";
        } 
        local = configWizard.snapConfig.isSymmIsLocal();
      }
      // SNAP is the saved form of the VDEV choice; the combo box lists it as VDEV.
      if ("SNAP".equalsIgnoreCase(mirrortype)) {
        mirrortype = "VDEV";
      }
      // Coming back to this page with the Back button keeps the panel as the user left it instead
      // of rebuilding it.
      if (!e.isCommand(GwtWizard.BACK_BUTTON))
      {
        setupPage();
      }
      return true;
    }

    public GtValueList listSelectedObjects() { return null;}

    @Override
    public boolean processPage( GtActionEvent e )
    {
        GwtWizard wizard = configWizard.getWizard();

        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);

        // Events raised while another page is current only re-enable Next and change nothing else
        // here.
        if (wizard.getCurrentPage() != wizard.getPageIndex("page_ps_symmetrix_mirror"))
    		return true;

        if (e.getCommand().equals("selectionChanged"))
        {
            if (e.getName().equals("wizard_base.ps_symmetrix_operation")) {
                if (e.getData().toString().equals("Local")) {
                       local = true;
                       // R2 is offered only in the SRDF list, so switching to Local resets it to
                       // CLONE before the combo box is refilled.
                       if ("R2".equalsIgnoreCase(mirrortype)) {
                           mirrortype = "CLONE";
                       }
                   setupPage();
                } else {
                       local = false;
                   setupPage();
                }
            } else
            if (e.getName().equals("wizard_base.ps_symmetrix_mirror_type")) {
                // The chosen combo text is what postProcessPage stores when the page is left.
                mirrortype = e.getData().toString();
            }

            //only clear sidebar links if they have proceeded past the current page
            if (wizard.getFurthestPage() != wizard.getPageIndex("page_ps_symmetrix_mirror"))
            	configWizard.clearSidebarHyperLinks();
        }
        return true;
    }

    @Override
    public boolean postProcessPage( GtActionEvent e )
    {
        configWizard.snapConfig.setSymmIsLocal(local);
        // VDEV is stored as SNAP, so choosing VDEV makes getPageAttrs emit SYMM_SNAP_TECH=SNAP.
        if (mirrortype.equalsIgnoreCase("VDEV"))
        {
          mirrortype = "SNAP";
        }
        configWizard.snapConfig.setSymmMirrorType(mirrortype);
        return true;

    }

    @Override
    public boolean getUserConfirmation() {return true;}

    @Override
    public String getReviewContents()
    {
        StringBuffer   results = new StringBuffer();

        // Reads snapConfig, so a VDEV choice is shown as SNAP.
        addReviewItem(results, I18N.JI18N(92474 , "Mirror Type" ), configWizard.snapConfig.getSymmMirrorType());

        return(results.toString());
    }

    @Override
    public GtAttrList getPageAttrs()
    {
    	GtAttrList   al = new GtAttrList();
        GtValueList  appInfoList = new GtValueList();
        GtAttr newAppAttr;
	// Always yields three entries, for example SYMM_SNAP_TECH=CLONE, SYMM_SNAP_REMOTE=FALSE and
	// the NSR_DATA_MOVER entry.
	String snapTech = "SYMM_SNAP_TECH=" + configWizard.snapConfig.getSymmMirrorType();
	appInfoList.add(new GtValue(snapTech));

	if (configWizard.snapConfig.isSymmIsLocal() == false)
	  {
	    appInfoList.add(new GtValue("SYMM_SNAP_REMOTE=TRUE"));
          }
        else
          {
            appInfoList.add(new GtValue("SYMM_SNAP_REMOTE=FALSE"));
	  }
	
	String dataMover =  "NSR_DATA_MOVER=" + configWizard.snapConfig.getDatamover();
        appInfoList.add(new GtValue(dataMover));

        if (appInfoList.size() > 0)  {
          newAppAttr = new GtAttr("application information");
          newAppAttr.addValueList(appInfoList);
          al.addAttr(newAppAttr);
        }
        return al;
    }

    public String listSetMirrorType()
    {
        return mirrortype;
    }

    public void setupPage()
    {
        GtAttrList al = new GtAttrList();
        GtAttr attr = null;
        if (local) {
            attr = new GtAttr("ps_symmetrix_operation", new GtValue("Local"));
            // The combo choices are refilled before the selection is set below, so the selection
            // is taken from the list that matches the operation.
            configWizard.snapConfig.updateValuesForComboBox (configWizard.getWizard(), "wizard_base.ps_symmetrix_mirror_type", localMirrorPolicies);
        } else {
            attr = new GtAttr("ps_symmetrix_operation", new GtValue("SRDF"));
            configWizard.snapConfig.updateValuesForComboBox (configWizard.getWizard(), "wizard_base.ps_symmetrix_mirror_type", remoteMirrorPolicies);
        }

        al.addAttr(attr);
        attr = new GtAttr("wizard_base", new GtValue(al));
        configWizard.getWizard().getPanel().setAttr("wizard_base.ps_symmetrix_operation", attr);

        // The same list, which already holds the operation, also gets the mirror type, so this
        // second setAttr carries both values.
        attr = new GtAttr("ps_symmetrix_mirror_type", new GtValue(listSetMirrorType()));
        al.add(attr);

        attr = new GtAttr("wizard_base", new GtValue(al));
        configWizard.getWizard().getPanel().setAttr("wizard_base.ps_symmetrix_mirror_type", attr);
    }
}
