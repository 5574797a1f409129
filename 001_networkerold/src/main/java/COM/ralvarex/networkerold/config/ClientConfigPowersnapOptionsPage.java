/*
 * Runs a client-configuration wizard page where the user picks a snapshot storage array type and a
 * data mover (proxy) host with its storage node. preProcessPage seeds the proxy and storage node:
 * on modify it uses the saved configuration, and on create it uses the data mover list. It also
 * queries the remote agent for supported array types, which disableUnsupportedSCMs uses to disable
 * radio options, show reasons and preselect a remaining choice. processPage keeps selectedproxyIP
 * and selectedStorageNode in step as the local mount checkbox and proxy combobox change, and both
 * methods allow Next only when the two are non-empty. postProcessPage writes the type, proxy and
 * storage node into the wizard's shared snapConfig, which getReviewContents and getPageAttrs later
 * read back.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.networkerold.remote.RemoteAgentConfigApi;
import COM.ralvarex.util.I18N;

import java.util.Arrays;
import java.util.Vector;

public class ClientConfigPowersnapOptionsPage extends ClientConfigCommonPage
{
	boolean typical = true;
	boolean orig_workflow = true;
	boolean isSingleNode = false;
	/**
	 * Processed rows from the supported-array query; only the first object's "supported_scm" and
	 * "reason" values are read.
	 */
	GtObjectList scmlist = null;
	GtValueList scmValueList = null;
	ClientConfigPowerSnapConfig snapconfig;
	/**
	 * Radio value last read in postProcessPage, compared against the three radio constants to
	 * choose scmtype.
	 */
	String selection = null;
	/**
	 * Counts modify-mode seeding so saved data mover settings are loaded only on the first
	 * preProcessPage call, not each time the page is shown again.
	 */
	int modifyCount = 0;
	/**
	 * Array type code handed to snapConfig; stays "symm-dmx" unless disableUnsupportedSCMs
	 * preselects another or the user's radio choice maps to one of the three codes.
	 */
	String scmtype="symm-dmx";
	
	/* 
     * List for local mount host
     */
	public Vector<String> proxyListCombobox = new Vector<String>();
    
	/* 
     * Stores selected proxy
     */
	public String selectedproxyIP;
	
	/* 
     * boolean to enable or disable Local Mount.
     */

	boolean localMount = false;
	
	/* 
     * Stores Selected StorageNode.
     */
	public String selectedStorageNode;
		

	public ClientConfigPowersnapOptionsPage(ClientConfigWizard configWizard)
	{
		super(configWizard);
	}

	@Override
	public boolean init(GtObject obj)
	{
		// stash non-schedule resource info now,
		// because once the user gets into the schedule screenlets,
		// a schedule resource may get created that will mess
		// up the assumptions later on in this wizard.
		configWizard.snapConfig.cacheClientResource(obj);
		return true;
	}
	@Override
	public boolean preProcessPage(GtActionEvent e)
	{
		// Runs only when editing an existing client, and only once because modifyCount is raised
		// right away.
		if(!(configWizard.isCreate()) && modifyCount == 0)
		{
			modifyCount++;
			String datamover = configWizard.snapConfig.getDatamover();
			
			// Only a non-empty saved data mover seeds the page; otherwise both selections stay as
			// they are and the check below keeps Next disabled.
			if(null != datamover && !datamover.isEmpty())
			{
				selectedproxyIP = datamover;
				// The saved data mover becomes the proxy, and handleModify returns the storage
				// node to use, given the current one and the combobox vector.
				selectedStorageNode = configWizard.snapConfig.handleModify("wizard_base.local mount host", 
						                                                   "wizard_base.ps_datamover_proxy",
						                                                   "ps_datamover_proxy",
						                                                   "wizard_base.ps_datamover_comment", 
						                                                   selectedStorageNode,
						                                                   selectedproxyIP,
						                                                   proxyListCombobox,
					                                                       configWizard);
			}
		}
		// Skipped when arriving via Back, so returning from a later page neither re-queries the
		// remote agent nor overwrites the user's selections with defaults.
		if(!e.isCommand(GwtWizard.BACK_BUTTON))
		{
			// disableUnsupportedSCMs sets Next itself; the both-non-empty check at the end of this
			// method then decides the final state.
			queryRAforValidSCM();
			
			/*
			 * On create, the data mover list supplies the default for both
			 * the proxy and the storage node.
			 */
			 
			if( configWizard.isCreate() )
				{
					selectedproxyIP = selectedStorageNode = configWizard.snapConfig
							.listDataMover(configWizard, proxyListCombobox,"wizard_base.ps_datamover_proxy","wizard_base.ps_datamover_comment");
				}
		}
		
		// Next is allowed only when proxy and storage node are both non-null and non-empty; for
		// example, an empty string from the data mover list leaves Next disabled.
		if(null != selectedproxyIP && !selectedproxyIP.isEmpty() 
				&& null != selectedStorageNode && !selectedStorageNode.isEmpty())
		{
			configWizard.enableNext();
		}
		else
		{
			configWizard.disableNext();
		}
		return true;
	}

	@Override
	public boolean processPage(GtActionEvent e)
	{
		GwtWizard wizard =  configWizard.getWizard();
		// Next is re-enabled on every event here, and enableNext or disableNext at the end of the
		// method settles its final state.
		wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
		wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
		
		if( e.getCommand().equals("selectionChanged") && (e.getName().equals("wizard_base.local mount host"))) 
		{
			
			// Reads the checkbox's current value from the panel rather than from the event, so
			// localMount mirrors the checkbox.
			GtValue val = configWizard.getPanel().getValueForAttrInPanel("wizard_base.local mount host", "local mount host");
			localMount = val.getBooleanValue();
			if(localMount){
				// With local mount, the client itself becomes the proxy, and the combobox is
				// refilled with storage nodes to choose from.
				selectedproxyIP = configWizard.getClientName();
				GtValueList snList = configWizard.snapConfig.getStorageNodeList(configWizard);
				snList.toString().split(",");
				if(null!=snList && !snList.isEmpty()){
					
					// The storage node list is flattened to a comma-separated string and split, so
					// "sn1,sn2" gives two combobox entries.
					String[] proxyIPListString = snList.valueListToString().split(",");
					if(null != proxyIPListString && proxyIPListString.length > 0)
					{
						configWizard.snapConfig.updateValuesForComboBox(configWizard.getWizard(),"wizard_base.ps_datamover_proxy",
								proxyIPListString);
					
						// If user previously selected a pool for backup and he uncheck local mount checkbox,
						// we can show blank list if there is no StorageNode present.
						// If user previously selected a pool, we will show it in list even if it is being selected
						// for proxy.
					
						selectedStorageNode = configWizard.snapConfig.retainSelection(configWizard,selectedStorageNode,
								                                                      proxyIPListString, "wizard_base.ps_datamover_proxy",
								                                                      "ps_datamover_proxy");	
					}
			       }
			  }
			else
			{
				//if local mount is disabled, display (ServerName , proxyIP) in the combobox
				selectedproxyIP = selectedStorageNode = configWizard.snapConfig
						.listDataMover(configWizard, proxyListCombobox,"wizard_base.ps_datamover_proxy","wizard_base.ps_datamover_comment");
			}
		}
		else if (e.getName().equals("wizard_base.ps_datamover_proxy") && e.getCommand().equals( "dataChanged" )  )
		{
	
			// Each combobox entry carries a nested attribute list whose "ps_datamover_proxy" value
			// is the host name stored as the storage node.
			GtAttr selection = configWizard.getWizard().getPanel().getSelection("wizard_base.ps_datamover_proxy");
			
		    if(selection != null && selection.getValueList() != null && selection.getValueList().size() > 0 )
		    { 
		       //Get the attrvalue of selected proxy
		          GtValueList vl = selection.getValueList().getFirstValue().getAttrListValue().findAttr("ps_datamover_proxy").getValueList();
		          // A missing value list clears the storage node, which leaves Next disabled
		          // below.
		          if(null != vl)
		          {
		            selectedStorageNode = vl.getFirstValue().getStringValue();
		          }
		          else{
		        	  selectedStorageNode = null;
		          }
		          
		          /* If local mount is disabled, selected IP is proxyIP.
		                   * If local mount is enabled, proxyIP is the client name which is already selected 
		                   * & selectedStorageNode is Selected Proxy.
		                   */
			       if(!localMount){
			    	   // Without local mount, the chosen host serves as both data mover and
			    	   // storage node.
			    	   selectedproxyIP = selectedStorageNode;
			       }
		      }
		    }
		if(null!=selectedproxyIP && !selectedproxyIP.isEmpty() 
				&& null != selectedStorageNode && !selectedStorageNode.isEmpty())
		{
			configWizard.enableNext();
		}
		else
		{
			configWizard.disableNext();
		}
		
		return true;
	}	
	@Override
	public boolean postProcessPage(GtActionEvent e)
	{
		
		// The radio attribute's string value is the selected radio constant; a value matching none
		// of the three leaves scmtype unchanged.
		selection =  configWizard.getPanel().getValueForAttrInPanel("wizard_base.ps_storage_control_options", "ps_storage_control_options").getStringValue();
		if(selection.equals(NetWorkerConstants.GTA_NWCCWIZ_PS_CLARIION_RADIO))
			scmtype = "emcclar";
		else if(selection.equals(NetWorkerConstants.GTA_NWCCWIZ_PS_SYMMETRIX_RADIO))
			scmtype = "symm-dmx";
		else if(selection.equals(NetWorkerConstants.GTA_NWCCWIZ_PS_RECOVERPOINT_RADIO))
			scmtype = "emcrp";
		// Stored in snapConfig because getReviewContents and getPageAttrs read the type only from
		// there.
		configWizard.snapConfig.setScmtype(scmtype);
		
		// Proxy and storage node are saved before the local mount early return, so they are kept
		// in both modes.
		configWizard.snapConfig.setDatamover(selectedproxyIP);
		configWizard.snapConfig.setStorageNode(selectedStorageNode);
		
		//When local mount is selected, no data mover validation is needed.
		if(localMount)
			return true;
		
		StringBuffer dialogContent = new StringBuffer();
		boolean validateDM = false;
		
		
		// validateDatamover checks the proxy against the combobox list and appends any error text
		// to dialogContent.
		validateDM = configWizard.snapConfig.validateDatamover(configWizard,proxyListCombobox,selectedproxyIP,"wizard_base.ps_datamover_proxy",
				                                                                                        false,dialogContent);
	
		// A dialog appears only when validation failed and produced a message; a failure with no
		// text just keeps the wizard on this page.
		if(!validateDM && (dialogContent.length() > 0))
		{
			String title = I18N.JI18N(100019, "Validation error");
			GwtDialog dialog = new GwtDialog(configWizard.getServiceProvider(),
                    title, true, dialogContent.toString());
			dialog.show();
		}
		
		return  validateDM;	// dont allow typicial flow to progress to next phase
	}

	@Override
	public boolean getUserConfirmation()
	{
		return true;
	}

	@Override
	public String getReviewContents()
	{
		StringBuffer results = new StringBuffer();
		
		addReviewItem(results, I18N.JI18N(97830, "Mount Host"),
				      configWizard.snapConfig.getDatamover());
		// The type code picks the display label; a code other than the three known ones adds no
		// Storage Array line.
		String scmType=configWizard.snapConfig.getScmtype();
		if(scmType.equals("emcclar"))
			addReviewItem(results, I18N.JI18N(102236, "Storage Array"),
					NetWorkerConstants.GTA_NWCCWIZ_PS_CLARIION);
		else if(scmType.equals("symm-dmx"))
			addReviewItem(results, I18N.JI18N(102236, "Storage Array"),
					NetWorkerConstants.GTA_NWCCWIZ_PS_SYMMETRIX);
		else if(scmType.equals("emcrp"))
			addReviewItem(results, I18N.JI18N(102236, "Storage Array"),
					NetWorkerConstants.GTA_NWCCWIZ_PS_RECOVERPOINT);

		return results.toString();
	}

	@Override
	public GtAttrList getPageAttrs()
	{
		GtAttrList al = new GtAttrList();
		GtValueList appInfoList = new GtValueList();
	    // Encodes the type as one application-information entry, for example "NSR_SNAP_TYPE=emcrp"
	    // when scmtype is "emcrp".
	    String snapType = "NSR_SNAP_TYPE=" + configWizard.snapConfig.getScmtype();
	    appInfoList.add(new GtValue(snapType));
	    if (appInfoList.size() > 0)
	    {
	        GtAttr newAppAttr = new GtAttr("application information");
	        newAppAttr.addValueList(appInfoList);
	        al.addAttr(newAppAttr);
	    }
	    return al;
	}
	
	private void queryRAforValidSCM()
	{
		GtObject query;
		query = new GtObject();
        // Asks the remote agent to list data movers for the configured server, requesting the
        // "supported_scm" type.
        query.addAttr(new GtAttr("message type", new GtValue("ps list datamovers")));
        query.addAttr(new GtAttr("nsr_server", new GtValue(configWizard.getConfigServer())));
	    GtObjectList res = null;
		Vector<String> types=new Vector<String>();
		types.addElement("supported_scm");
		
		try{
			// A failed send is only printed; res stays null, and the dialog below then reports
			// that no supported arrays were found.
			res = configWizard.sendFSPSRemoteAgentMessage(query, types);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		query = null;
		if(null == res || res.size() == 0)
		{
			GwtDialog dialog = new GwtDialog(configWizard.getServiceProvider(), I18N.JI18N(98421, "Error listing supported storage arrays"),
					true, "No supported storage arrays were found.\nMore details can be found in nwsnap.raw on "+configWizard.getClientName());
			dialog.show();
		}
        // Called even when res is null or empty, and disableUnsupportedSCMs runs right after, so
        // the radio options are updated from this query's result.
        scmlist = configWizard.snapConfig.processResponse(res,"supported_scm");
		disableUnsupportedSCMs();
	}
	
	public void disableUnsupportedSCMs()
	{
		String[] tokenList;
		String scmSupportMessage;
		GtAttrList list = new GtAttrList();
		// Tally of disabled options: 4 for "symm-dmx", 2 for "emcclar" and 1 for "emcrp", or 7
		// when none is supported; for example, the first two missing gives 6.
		int disabledSCM = 0;
		Vector<String> tokens = null;
		GtValueList comments = null; 
		
		if(null!=scmlist && !scmlist.isEmpty())
		{
			// scmValueList is a field, so when scmlist is null or empty the value from an earlier
			// query is used again.
			scmValueList = scmlist.objectAt(0).getAttrList().getValueListForAttr("supported_scm");
			comments = scmlist.objectAt(0).getAttrList().getValueListForAttr("reason");
		}
		StringBuffer commentText = new StringBuffer();
		tokens = new Vector<String>();
		if(scmValueList !=null)
		{
			// A negative limit keeps trailing empty strings, so "a,,b," splits into a, "", b, "";
			// empty tokens are dropped below unless the agent returns a message for them.
			tokenList = scmValueList.valueListToString().split(",",-2);
			RemoteAgentConfigApi remoteAgent = configWizard.getRemoteAgent();
			if (remoteAgent!=null && tokenList!=null){
				for (String token: Arrays.asList(tokenList)) {
					// A null message means the agent supports this array; a non-null one is a
					// reason it doesn't and is collected into commentText.
					scmSupportMessage = remoteAgent.isPowerSnapSCMSupported(token);
					if(!token.isEmpty() && null==scmSupportMessage)
					{
					      tokens.add(token);
					}
					else if(null != scmSupportMessage)
					{
					      commentText.append(scmSupportMessage);
					      commentText.append("\n");
					}
				}
			} else {  // No remote agent: accept every listed array without checking
				tokens = new Vector<String>(Arrays.asList(tokenList));
			}
		}
		if(null != comments && !comments.isEmpty())
			commentText.append(comments.valueListToString());
		// Computed before the disable checks, so the default install hints are added only when
		// neither the agent nor the response gave reasons.
		boolean noReason = commentText.length() == 0;
		//if there are supported SCMs
		if(null != tokens && !tokens.isEmpty())
		{
			
			//if Symmetrix is not in the list of supported SCMs, disable it
			configWizard.enableNext();
			// Matches on the Vector's printed form, such as "[x, y]", so a substring anywhere in
			// any token counts as supported.
			if (!tokens.toString().contains("VMAX/Symmetrix"))
			{
				list.addAttr(new GtAttr("disabled", new GtValue(NetWorkerConstants.GTA_NWCCWIZ_PS_SYMMETRIX_RADIO)));
				// updateMeta gets the cumulative list each time, so after all three checks the
				// panel holds every disabled option.
				configWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.ps_storage_control_options", new GtValue(list)));
				if(noReason)
					commentText.append("- Install the documented minimum Solutions Enabler version to enable Symmetrix\n");
				disabledSCM += 4;
			}
			//if CLARiiON is not in the list of supported SCMs, disable it
			if (!tokens.toString().contains("VNX/VNXe/VNXe2/CLARiiON"))
			{
				list.addAttr(new GtAttr("disabled", new GtValue(NetWorkerConstants.GTA_NWCCWIZ_PS_CLARIION_RADIO)));
				configWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.ps_storage_control_options", new GtValue(list)));
				disabledSCM += 2;
				if(noReason)
					commentText.append("- Install navicli software to enable CLARiiON on this client\n");
			}
			//if RecoverPoint is not in the list of supported SCMs, disable it
			if (!tokens.toString().contains("RecoverPoint"))
			{
				list.addAttr(new GtAttr("disabled", new GtValue(NetWorkerConstants.GTA_NWCCWIZ_PS_RECOVERPOINT_RADIO)));
				configWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.ps_storage_control_options", new GtValue(list)));
				if(noReason)
					commentText.append("- Recover Point is supported only on Windows 64 bit machines having the documented minimum Solutions Enabler version");
				disabledSCM += 1;
			}
		}
		else //No storage array is supported
		{
			// All three radio values go into one "disabled" attribute, and Next is disabled
			// because no array can be chosen.
			GtAttr disableAttrList = new GtAttr("disabled", new GtValue(NetWorkerConstants.GTA_NWCCWIZ_PS_SYMMETRIX_RADIO));
			disableAttrList.addValue(new GtValue(NetWorkerConstants.GTA_NWCCWIZ_PS_CLARIION_RADIO));
			disableAttrList.addValue(new GtValue(NetWorkerConstants.GTA_NWCCWIZ_PS_RECOVERPOINT_RADIO));
			
			list.addAttr(disableAttrList);
			
			configWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.ps_storage_control_options", new GtValue(list)));
			
			configWizard.disableNext();
			if(noReason)
			{
			commentText.append("- Install the documented minimum Solutions Enabler version to enable Symmetrix\n");
			commentText.append("- Install navicli software to enable CLARiiON on this client\n");
			commentText.append("- Recover Point is supported only on Windows 64 bit machines having the documented minimum Solutions Enabler version");
			}
			disabledSCM = 7;
		}
		
		// Writes the collected reasons into the info comment; an empty string clears text left
		// from an earlier query.
		GtAttr attr = new GtAttr("text", new GtValue(commentText.length() != 0? commentText.toString() : ""));
		GtAttrList al = new GtAttrList();
        al.addAttr(attr);
        al.addAttr(new GtAttr("icon_name", new GtValue("i_pri6_info_16")));
        configWizard.getWizard().getPanel().updateMeta( new GtAttr("wizard_base.ps_select_comment", new GtValue(al)));
        // Preselect the only remaining array: 6 = only RecoverPoint, 4 or 5 = CLARiiON available, Symmetrix not
        if(disabledSCM == 6)
        {
           // Selects the remaining radio in the panel and sets scmtype to match, so
           // postProcessPage starts from the preselected type.
           configWizard.snapConfig.updateValuesForRadioPane(configWizard.getWizard(), "wizard_base.ps_storage_control_options", NetWorkerConstants.GTA_NWCCWIZ_PS_RECOVERPOINT_RADIO);
           scmtype = "emcrp";
        }
        else if(disabledSCM == 4 || disabledSCM == 5)
        {
           // With 4, both the "emcclar" and "emcrp" options stay enabled and "emcclar" is picked;
           // with 5, it is the only one left.
           configWizard.snapConfig.updateValuesForRadioPane(configWizard.getWizard(), "wizard_base.ps_storage_control_options", NetWorkerConstants.GTA_NWCCWIZ_PS_CLARIION_RADIO);
           scmtype = "emcclar";
        }
	}
	
	/**
	 * Marks the listed attributes for encryption by attaching the same list as both the
	 * "client_encr" and "server_encr" meta attributes, then returns the same msg for chaining.
	 */
	public GtObject setEncrAttr(GtObject msg, GtAttrList encryptedAttrList) {
		GtAttr clntEncrAttr = new GtAttr("client_encr", 9);
		clntEncrAttr.addValue(new GtValue(encryptedAttrList));
		msg.addMetaAttr(clntEncrAttr);
		GtAttr serverEncrAttr = new GtAttr("server_encr", 9);
		serverEncrAttr.addValue(new GtValue(encryptedAttrList));
		msg.addMetaAttr(serverEncrAttr);
		return msg;
	}

	/**
	 * Sends a lockbox secret request for the given client and secret name through the selected
	 * node's service provider, declaring the name and value attributes encrypted. Returns the
	 * first response object's "lockbox_secret_value", or null when no object comes back;
	 * exceptions from the send propagate to the caller.
	 */
	public GtValue lockboxRetrieveSecret(String clientName, String name) throws Exception {
		GtObject msg = new GtObject();
		msg.addAttr(new GtAttr("nsrserverhost", new GtValue(configWizard.getConfigServer())));
		msg.addAttr(new GtAttr("client_name", new GtValue(clientName)));
		msg.addAttr(new GtAttr("lockbox_secret_name", new GtValue(name)));
		msg.addAttr(new GtAttr("canonical_notused", new GtValue("TRUE")));
		GtAttrList encryptedAttrList = new GtAttrList();
        	encryptedAttrList.add(new GtAttr("lockbox_secret_name", 6));
        	encryptedAttrList.add(new GtAttr("lockbox_secret_value", 6));
        	setEncrAttr(msg, encryptedAttrList);

		GtObjectList res = configWizard.getSelectedNode().getServiceProvider().
		    sendMessage("networker/lockbox_retrieve_secret", msg, "networker/lockbox_retrieve_secret");

		if (res != null && res.size() > 0)
			return ((GtObject)res.get(0)).
				    getAttrList().getSingleValueForAttr("lockbox_secret_value");
		else
			return null;
	}

}
