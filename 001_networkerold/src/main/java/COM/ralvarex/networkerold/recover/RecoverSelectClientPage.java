/*
 * Drives the recover wizard page where the user picks a source client, a destination (the same
 * host or another one) and a recovery type, and keeps the panel's detail fields, warning line and
 * Next button in step with those choices. init seeds the panel from the wizard's default values.
 * preProcessPage and processPage react to panel events by refreshing client details, the
 * destination list and the recovery-type table, then decide whether Next may be enabled.
 * postProcessPage checks directed-recover permission and fetches the plugin pages before the
 * wizard moves on. All reads go back to the panel attributes under "wizard_base" through
 * getClientName and getRecoverType, and getPageAttrs and getReviewContents turn the final
 * selection into saved attributes and review text.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.NetWorkerConstants;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 *  RecoverSelectClientPage
 *  Recover wizard page that lets the user choose the source and
 *  destination clients and the recovery type, and detects whether
 *  it's a cross-platforms recover.
 */
public class RecoverSelectClientPage extends RecoverCommonPage
{
    /**
     * Prefix tested against the client OS strings in isCrossPlatformRecover; an OS counts as
     * Windows only when its string starts with this exact text.
     */
    private static String WINDOWS = "Windows";

    public RecoverSelectClientPage(RecoverWizard recoverWizard)
    {
        super(recoverWizard);
    }

    /*
     * Initialize the page.
     */
    public boolean init(GtObject obj) {
        // Sets up the page from recoverWizard.defaultValues. A null source name disables Next in
        // both create and modify mode, which is why enableButtons starts true and is only ever
        // lowered here.
        GwtWizard wizard = recoverWizard.getWizard();
        boolean enableButtons = true;
        String clientName = null;
        String destClientName = null;
        // The source name stays null when the defaults carry no "client" value.
        if (recoverWizard.defaultValues.findSingleValueForAttr("client") != null) { 
            clientName = recoverWizard.defaultValues.findSingleValueForAttr("client").getStringValue();
        }

        // The destination name comes from the wizard's own helper rather than straight from the
        // defaults.
        destClientName = recoverWizard.getInitDestinationClient(recoverWizard.defaultValues);
        // When modifying an existing NDMP setup that is not NAS, the NDMP credentials are read
        // from the destination client's record and handed to the wizard.
        if(recoverWizard.isNDMPClient() && !recoverWizard.isNASClient() && !recoverWizard.isCreate()) {
            RecoverWizard.Client destClient;
            destClient = recoverWizard.getClient(destClientName);
            recoverWizard.setNDMPParams(destClient.getName(), 
            	destClient.getNDMPUsername(), destClient.getNDMPPassword());
        }

        // For NAS the credentials and management name come from the source client instead of the
        // destination.
        if(!recoverWizard.isCreate() && recoverWizard.isNASClient()) {
            RecoverWizard.Client client;
            client = recoverWizard.getClient(clientName);
            recoverWizard.setNASParams(client.getName(),
                                       client.getNASUsername(),
                               		   client.getNASPassword(),
                               		   client.getNASManagementName());
        }

        // Only modify mode with both names known and different after trimming switches the radio
        // to picking another client. Example: source "hostA " and destination "hostA" compare
        // equal after trim, so the page stays on same-client.
        boolean recover2Self = true;
        if(recoverWizard.isCreate()) {
            if (clientName == null) {
                enableButtons = false;
            }
        } else if (clientName != null) {
            if (destClientName != null && !clientName.trim().equals(destClientName.trim()))
                recover2Self = false;
        } else {
            enableButtons = false;
        }
        // Besides the radio, this locks or unlocks the destination field and reloads the
        // recovery-type table, so the type list is ready before the buttons are settled.
        setDestClientSelection(recover2Self);

        if (enableButtons)
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        else {
            // The sidebar is cleared only on the disabled path, so no later steps are offered
            // while the page is incomplete.
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            wizard.clearSidebar();
        }

        // Returns true even when Next is disabled; the button state carries the outcome.
        return true;
    }

    /*
     * Process given event before page is actually processed.
     */
    public boolean preProcessPage(GtActionEvent e) 
    {
        // Resets Next's label and re-enables Next and Close before anything else; processPage may
        // disable Next again.
        GwtWizard wizard = recoverWizard.getWizard();
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        wizard.enableWizardButton(GwtWizard.CLOSE_BUTTON);

        // Back and sidebar clicks leave the page without validation, so moving away is never
        // blocked by an incomplete choice.
        if(e.getCommand().equals(GwtWizard.BACK_BUTTON) || (e.getCommand().equals("click") && e.getName().equals("Sidebar")))
            return true;
        
        return processPage(e);
    }

    /*
     * Process given event callback.
     */
    public boolean processPage(GtActionEvent e) 
    {
        GwtWizard wizard = recoverWizard.getWizard();
        boolean enableButtons = true;	
        // These flags record whether this event changed which client is chosen; they drive plugin
        // unloading, the NDMP compatibility check and the recovery-type refresh further down.
        // Focus, sign-on and help-icon events return true at once without touching the buttons.
        boolean newSrcClient = false;
        boolean newDestClient = false;

        /* 
        * Ignore focus gained and lost events
        * but process dataChanged event.
        */
        if (e.isCommandIn(new String[]{ "focusGained",
                                        "focusLost",
                                        "info_signed_on",
                                        "info_signed_off",
                                        "help_icon_button" }))
            return true;

	/* refresh the list of destination clients */
	if(e.isCommand(NetWorkerConstants.GTA_DESTINATION_PICK) && e.isName("wizard_base.dest client radio")) {
            // Picking the other-client radio first rebuilds the destination choices for the
            // current source, then continues to the shared checks at the end of the method.
            updateDestinationClientList();
    	}

        // dataChanging fires while a name is typed into either client field; a name the wizard
        // already knows passes through unchanged.
        if (e.isCommand("dataChanging")) { // CMD "dataChanging" processing
            if ( e.isNameIn(new String[] { "wizard_base.client" ,
                                           "wizard_base.destination client" })) {
                String name = (String) e.getData();
                if (recoverWizard.isValidClient(name)); // So far so good
                else {
                	// An unknown name is tried as an IP address; when canMapIPToClient returns a
                	// client name, e.respond writes it back into the field. Otherwise that side's
                	// details are cleared by refreshClient and Next is disabled.
                	String tmp = recoverWizard.canMapIPToClient(name);
                	if(tmp != null) {
                		name = tmp;
                		e.respond(name);
                	} 
                	else {
                		refreshClient(e.isName("wizard_base.client"));
                		if (e.isName("wizard_base.client"))
                			newSrcClient = true;
                		else
                			newDestClient = true;
                		enableButtons = false;
                	}
                }
            } // END: "dataChanging" of client name/dest-client-name
        } // END: CMD "dataChanging" processing
        else if (e.isCommand("dataSet")) { // CMD "dataSet" processing
            if (e.isName("wizard_base.client")) {
                // A committed source name reloads its details and also the destination list,
                // because that list is filtered by the source client.
                enableButtons = newSrcClient = refreshClient(true);
				updateDestinationClientList();
            } else
			if (e.isName("wizard_base.destination client")) {
                // A committed destination name only reloads the destination details; the source
                // side is left as it was.
                enableButtons = newDestClient = 
                    refreshClient(false);
            }
        } // END: CMD "dataSet" processing
        else if (e.isCommand("selectionChanged")) {
            if (e.isName("wizard_base.dest client radio")) {
                // For NAS Snapshots, processDestHostPane may force the other-client radio and
                // fail; the radio choice is applied only when it passes.
                if (isNASSnapshots())
                    enableButtons = processDestHostPane();
                if (enableButtons) {
                    // Same-client clears and locks the destination field, another client unlocks
                    // it. Both branches refresh the source details and mark the destination as new
                    // so recovery types are recomputed below.
                    if (wizard.getPanel().getStringValueForAttrInPanel("wizard_base.dest client radio", "dest client radio")
                        .equals(NetWorkerConstants.GTA_DESTINATION_SAME)) {
                        enableDestClientName(false);
                        newDestClient = 
                            enableButtons = refreshClient(true);
                    } else {
                        enableDestClientName(true);
                        newDestClient = 
                            enableButtons = refreshClient(true);
                    }
                } 
            } else 
			if (e.isName("wizard_base.recover types")) {
                // Changing the recovery type re-runs the NAS Snapshots rule and refreshes the
                // destination list, since the type decides which list filter is used.
                enableButtons = processDestHostPane();
            }
        } // END: CMD "selectionChanged" processing

        // Any failure so far disables Next and returns early, skipping the plugin, compatibility
        // and platform checks below.
        if (!enableButtons) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            return false;
        }

		// A plugin loaded for an earlier client choice is dropped once either client changes.
		if ((newSrcClient || newDestClient) && recoverWizard.hasPluginBeenLoaded)
			recoverWizard.unloadPlugin();

        boolean isNDMP = recoverWizard.isNDMPClient();
        boolean isNAS  = recoverWizard.isNASClient();

        // Runs only for NDMP clients that are not NAS, after a destination change, and only when
        // source and destination differ. An incompatible pair disables Next with a warning; a
        // differing or unknown server revision only warns and leaves Next as it was.
        if(!isNAS && isNDMP && newDestClient) {
            RecoverWizard.Client srcClient;
            RecoverWizard.Client destClient;

            srcClient = recoverWizard.getClient(getClientName(true));
            destClient = recoverWizard.getClient(getClientName(false));

            if(srcClient != null && destClient != null &&
               !(srcClient.getName().equals(destClient.getName()))) {
				if(!srcClient.isCompatibleNDMP(destClient)) {
					enableButtons = false;
                    Object args[] = { srcClient.getName(), destClient.getName() };
                    // Both names are passed as arguments, so the translated text can place them as
                    // {0} and {1}.
                    String message = GstMessageFormat.format(I18N.JI18N(101746, "{1} is not a compatible NDMP host to recover {0} to."), args);
					setDestClientWarning(message);
				} else {
					String src = srcClient.getNDMPServerRevision();
					String dest = destClient.getNDMPServerRevision();

					if(src != null && dest != null) {
						if(!src.equals(dest)) {
                            Object args[] = { srcClient.getName(), destClient.getName() };
                            String message = GstMessageFormat.format(I18N.JI18N(101905, "Server revision of NDMP hosts does not match."), args);
							setDestClientWarning(message);
						}
					} else {
                        Object args[] = { srcClient.getName(), destClient.getName() };
                        String message = GstMessageFormat.format(I18N.JI18N(108237, "Unable to determine NDMP host compatibility."), args);
						setDestClientWarning(message);
					}
				}
            }
        }

        // Types are rebuilt when the source changes, or when the destination changes outside NDMP
        // and NAS. Passing newDestClient keeps the current type as the preferred selection only
        // when the destination changed; a new source gets an automatic pick.
        if(newSrcClient || (!isNDMP && !isNAS && newDestClient)) {
			enableButtons = refreshRecoverTypes(newDestClient);
		}

        // A missing source, destination or type leaves Next disabled, since no later step raises
        // enableButtons again.
        if (getClientName(true) == null
            || getClientName(false) == null
            || getRecoverType() == null)
            enableButtons = false;

        // For ordinary clients a cross-platform pair blocks Next, with isCrossPlatformRecover
        // setting its own warning; the destination must also support the chosen type. Passing both
        // checks clears the warning line.
        if (enableButtons && !isNDMP && !isNAS) {
			enableButtons = !isCrossPlatformRecover();
			if(enableButtons) {
				String type;
				String destClientName;

				type = getRecoverType();
	            destClientName = getClientName(false);

				if(type != null && !clientSupportType(destClientName, type)) {
					enableButtons = false;
                    Object args[] = { destClientName, type };
                    String message = GstMessageFormat.format(I18N.JI18N(101199, "{0} does not support {1}"), args);
            		setDestClientWarning(message);
                } else {
					setDestClientWarning("");
				}
			}
		}

        // The final state of enableButtons is both the button state and the return value.
        wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
        if (enableButtons)
            wizard.enableWizardButton(GwtWizard.NEXT_BUTTON);
        else
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
        return enableButtons;
    } // End processPage

	/**
	 * Applies the NAS Snapshots rule to the destination pane and returns whether Next may stay
	 * enabled. When the source client cannot recover in place, the radio is forced to picking
	 * another client, the destination field is unlocked, a warning is shown and false is returned;
	 * for other types the warning is cleared. The destination list is refreshed in every case.
	 */
	public boolean processDestHostPane() {
        boolean enableButtons = true;
        GwtWizard wizard = recoverWizard.getWizard();

        if (isNASSnapshots()) { // Force recover to a different client if in-place recovery isn't supported
            RecoverWizard.Client sourceClient = recoverWizard.getClient(getClientName(true));
            if (!sourceClient.supportInplaceRecovery()) {
                GtAttrList al = new GtAttrList();
                // The radio value is wrapped as wizard_base containing dest client radio, the same
                // shape setDestClientSelection writes.
                al.addAttr(new GtAttr("dest client radio", new GtValue(NetWorkerConstants.GTA_DESTINATION_PICK)));
                GtAttr attr = new GtAttr("wizard_base", new GtValue(al));
                wizard.getPanel().setAttr("wizard_base.dest client radio", attr);
                enableDestClientName(true);
                Object args[] = { recoverWizard.getClient(getClientName(true)), "NAS Snapshots" };
                String nasError = GstMessageFormat.format(I18N.JI18N(108510, 
                    "{0} does not support {1} on device\nrecovery.  It must be recovered to a different host."), args);
                setDestClientWarning(nasError);
                enableButtons = false;
            }
        } else {
            // Outside NAS Snapshots the warning line is cleared here; setDestClientWarning would
            // ignore this empty text while NAS Snapshots is selected.
            setDestClientWarning("");
        }
		updateDestinationClientList();
		return enableButtons;
	}

	/**
	 * Rebuilds the choices offered in the destination field from the current source client and
	 * recovery type, empties a destination that no longer fits, and pushes the list as the field's
	 * "domain" metadata.
	 */
	private void updateDestinationClientList() {
		String sourceClientName = getClientName(true);
        GtValueList clientList = null;
		RecoverWizard.Client sourceClient = recoverWizard.getClient(sourceClientName);
		String recoverType = getRecoverType();

		// The NDMP-filtered list is used only when the source client resolves and the type is
		// exactly "Filesystem (NDMP)"; otherwise the general filtered list is used.
		if (sourceClient != null && recoverType != null && recoverType.equals("Filesystem (NDMP)")) {
			clientList = recoverWizard.getFilteredNDMPClientNames(sourceClientName);
		} else {
			clientList = recoverWizard.getFilteredClientNames(sourceClientName);
		}

		// If this list doesn't contain current client clear it up first!
		if (clearDestinationClient(clientList)) {
			recoverWizard.getWizard().getPanel().setValueForAttrInPanel("wizard_base.destination client", new GtValue());
		}

		// The list replaces the field's domain as metadata; the typed value itself is only touched
		// by the clearing step above.
		GtAttr domain = new GtAttr("domain", 6);
		domain.addValueList(clientList);
		GtAttrList al = new GtAttrList();
        al.addAttr(domain);
		recoverWizard.getWizard().getPanel().updateMeta(new GtAttr("wizard_base.destination client", new GtValue(al)));
	}

	/**
	 * Returns true when the typed destination should be emptied: never when no destination is set
	 * or same-client is selected; always when it equals the source or the list is null or empty;
	 * otherwise when the name is missing from the list. Example: destination "b" with list
	 * ["a","c"] returns true, with ["b"] false.
	 */
	protected boolean clearDestinationClient(GtValueList clientList) {
		String sourceClient = getClientName(true);
        String destClient = getClientName(false);

		if(destClient == null || isRecoverToSourceClient()) return false;

		if ((sourceClient != null && destClient != null && sourceClient.equals(destClient))
				|| clientList == null || clientList.size() == 0) return true;

        boolean found = false;
        for (int i=0; i<clientList.size(); i++) {
            // Exact, case-sensitive comparison against each entry's string value.
            if (destClient.equals(((GtValue)clientList.elementAt(i)).getStringValue())) {
                found = true;
                break;
            }
        }

		return !found;
	}

    /*
     * Perform wizard page specific post processing code
     */
    public boolean postProcessPage(GtActionEvent e)
    {
        // Final gate before leaving the page: it checks the choices, directed-recover permission
        // and plugin state, then fetches the plugin wizard pages for the chosen type.
        String destClientName = null;	
        GwtWizard wizard = recoverWizard.getWizard();
        String srcClientName = getClientName(true);

        boolean enableButtons = true;

        // Without a selected type, Next is disabled and the destination check below is skipped.
        String selType = getRecoverType();
        if (selType == null) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            enableButtons = false;
        }
        
        if (enableButtons) {
            destClientName = getClientName(false);
            if (destClientName == null)
                enableButtons = false;
        }

    	// block user from two-party recover if permission doesn't exist
        if (enableButtons) {
            // Recovery to another host, except for NAS Snapshots, needs permission. When the
            // server reports none, the user is asked whether to add the destination to the
            // source's remote access list, and permission is checked again only if that update
            // succeeds; answering anything but Yes leaves Next disabled.
            if (!isRecoverToSourceClient() && !isNASSnapshots()) {
                boolean hasPermission = hasRecoverPermission(srcClientName, destClientName);
                if (hasPermission == false) {
                    enableButtons = false;
                    // {2} is the Yes button label, so the message names the button the user must
                    // press.
                    Object args[] = { destClientName, srcClientName, GwtDialog.YES_BUTTON };
                    String message = GstMessageFormat.format(I18N.JI18N(141032,
                            "Host {0} is missing from the remote access list of {1}.\n\n"
                            + "Press [{2}] to update the remote access list of {1} with {0}."), args);
                    String resp = GwtDialog.questionDialog(this.recoverWizard.getServiceProvider(), message);
                    if (resp.equals(GwtDialog.YES_BUTTON)) {
                        if (this.recoverWizard.updateAccessList(srcClientName, destClientName))
                            enableButtons = hasRecoverPermission(srcClientName, destClientName);
                    }
                }
            }
        }

        // Make sure we unloaded the original plugin if we've changed remote agent.
        if (enableButtons
            && (recoverWizard.getRemoteAgentHost() != null)
            && !destClientName.equals(recoverWizard.getRemoteAgentHost()))
        	if (!recoverWizard.unloadPlugin()) enableButtons = false;
        // Reaching here with enableButtons false, whether from a missing choice, a refused
        // permission or a failed unload of a plugin loaded for a different remote agent host,
        // disables Next, clears the sidebar and keeps the wizard on this page.
        if (!enableButtons) {
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            wizard.clearSidebar();
            return false;
        }
		
		/* Create the remoteClient to use when request plugin data */
        /* If the data being recovered is NDMP or NAS, the plugin data
		is requested from the NetWorker Server.
	     */
        String remoteClient = destClientName;

		// Plugin pages are fetched from the destination host by default. An NDMP source recovered
		// as "Filesystem (NDMP)", or any NAS source, fetches them from the current server instead,
		// after loading credentials into the wizard: NDMP ones from the destination record, NAS
		// ones from the source record.
		RecoverWizard.Client sourceClient = recoverWizard.getClient(srcClientName);

        if(sourceClient.isNDMP() && 
           selType.equals("Filesystem (NDMP)")) {
            remoteClient = recoverWizard.getNode().getServiceProvider().getCurrentServer();
            RecoverWizard.Client destClient = recoverWizard.getClient(destClientName);
            recoverWizard.setNDMPParams(destClientName, destClient.getNDMPUsername(), 
            	destClient.getNDMPPassword());
        }
        else
        if(sourceClient.isNAS()) {
            remoteClient = recoverWizard.getNode().getServiceProvider().getCurrentServer();
            recoverWizard.setNASParams(srcClientName, sourceClient.getNASUsername(), 
            sourceClient.getNASPassword(), sourceClient.getNASManagementName());
        }

		sourceClient.verifyBackupTypeList();
        // fetchPluginWizardPages receives the real type from getRealRecoverType, not the name
        // shown in the table.
        if (!recoverWizard.fetchPluginWizardPages(remoteClient, 
        	recoverWizard.getRealRecoverType(selType))) {
            Object args[] = { remoteClient, selType };
            // A failed fetch shows a warning naming the type as {1} and the host that was asked as
            // {0}, disables Next and clears the sidebar.
            String warning = MessageFormat.format(I18N.JI18N(94997, "Recover software for [{1}] is not found on [{0}]"), args);
			setDestClientWarning(warning);
            wizard.disableWizardButton(GwtWizard.NEXT_BUTTON);
            wizard.clearSidebar();
            return false;
        }
        return true;
    }

    /*
     * Ask user if there is something needs to be confirmed before proceed.
     */
    public boolean getUserConfirmation()
    {
        // No confirmation is asked on this page, so the wizard always proceeds.
        return true;	
    }

    /*
     * Get review contents for this page.
     */
    public String getReviewContents()
    {
        // Each review line is added only when its value is known: source name and OS, destination
        // name and OS, then the type; with nothing chosen the result is an empty string.
        StringBuffer results = new StringBuffer();
        String clientName=null;
	String os = null;

        if ((clientName = getClientName(true)) != null) {
            addReviewItem(results, I18N.JI18N(94998, "Source Client Name"), clientName);
            os = recoverWizard.getClientOS(clientName);
            if (os != null)
                addReviewItem(results, I18N.JI18N(94999, "Source Client Operating System"), os);
        }

        // With same-client selected, getClientName(false) returns the source name, so both
        // sections show the same host.
        if ((clientName = getClientName(false)) != null) {
            addReviewItem(results, I18N.JI18N(95000, "Destination Client Name"), clientName);
            os = recoverWizard.getClientOS(clientName);
            if (os != null)
                addReviewItem(results, I18N.JI18N(95001, "Destination Client Operating System"), os);
        }

        String type = getRecoverType();
        if (type != null)
            addReviewItem(results, I18N.JI18N(116525, "Recovery Type"), type);

        return results.toString();
    }


    /*
     * Assoc with this page are the client, destination client,
     * the recovery type and the recover options.
     */
    public GtAttrList getPageAttrs()
    {
        // Builds the attributes this page contributes to the saved recover definition: the source
        // client and its OS, the destination, the recovery type, the wizard data and the recover
        // options.
        GtAttrList al = new GtAttrList();
        String srcClient = null;
        String destClient = null;

        srcClient = getClientName(true);
        if (srcClient != null) {
            al.addAttr(new GtAttr("client", new GtValue(srcClient)));
            String os = recoverWizard.getClientOS(srcClient);
            if (os != null)
                al.addAttr(new GtAttr("client OS", new GtValue(os)));
        }

        String type = getRecoverType();
        destClient = getClientName(false);
        // For "Filesystem (NDMP)" and "NAS Snapshots" the stored destination is the current
        // server, while the chosen destination is kept in the wizard data below.
        if (type!= null && (type.equals("Filesystem (NDMP)") || type.equals("NAS Snapshots"))) {
            al.addAttr(new GtAttr("destination client", new GtValue(recoverWizard.getNode().getServiceProvider().getCurrentServer())));
        } else if (destClient != null) {
            al.addAttr(new GtAttr("destination client", new GtValue(destClient)));
        }

        if (type != null) {
            // The stored type is the real type from getRealRecoverType, not the display name.
            al.addAttr(new GtAttr("recovery type", new GtValue(recoverWizard.getRealRecoverType(type))));

            // wal collects flags for the chosen type, the user's destination for NDMP and NAS
            // Snapshots, and the backup type.
            GtAttrList wal = new GtAttrList();

            if (type.equals("Filesystem (NDMP)"))
                wal.addAttr(new GtAttr("ndmp", new GtValue("Yes")));
            else if (type.equals("NAS Snapshots"))
                wal.addAttr(new GtAttr("NAS device", new GtValue("Yes")));

            if (destClient != null && (type.equals("Filesystem (NDMP)") || type.equals("NAS Snapshots")))
                wal.addAttr(new GtAttr("destination client", new GtValue(destClient)));

            // The backup type comes from the wizard's own recover type; when that is null the
            // attribute is added without a value.
            String serverType = recoverWizard.getRecoverType();
            if (serverType != null) {
                wal.addAttr(new GtAttr("backup type", new GtValue(serverType)));
            } else
                wal.addAttr(new GtAttr("backup type", 6));

            // Nesting order is "wizard data", then "wizard_base", then the attributes collected in
            // wal.
            GtAttr attr = new GtAttr("wizard_base", new GtValue(wal));
            wal = new GtAttrList();
            wal.addAttr(attr);
            attr = new GtAttr("wizard data", new GtValue(wal));
            al.addAttr(attr);

            // Options form a command-line string: "-a -s <server>", then " -c <source>" when
            // known, and " -R <destination>" only for "Filesystem (NDMP)". Example: server srv,
            // source a, destination b with that type gives "-a -s srv -c a -R b".
            if (!type.equals("Snapshot Management")) {  // no recover options for Snapshot Management
                StringBuilder options = new StringBuilder();
                options.append("-a -s ").append(recoverWizard.getNWServerNameFromClient());
                if (srcClient != null)
                    options.append(" -c ").append(srcClient);

                if (type.equals("Filesystem (NDMP)")
                    && destClient != null) {
                    options.append(" -R ").append(destClient);
                }
                al.addAttr(new GtAttr("recover options", new GtValue(options.toString())));
            }
        }

        return al;	
    }

    /**
     * Reads the source or destination client name from the panel, trimmed. With no source value
     * both sides return null; with same-client selected the destination is the source name;
     * otherwise the destination field's first value is returned, or null when the field holds
     * none.
     */
    protected String getClientName(boolean src)
    {
        String reqName = null;

        GtAttr attr = null;
        GwtWizard wizard = recoverWizard.getWizard();

        // Get client name
        attr = wizard.getPanel().getAttr("wizard_base.client");
        if (attr == null) return null;
        // GtPath selects the first value under /wizard_base/client inside the panel attribute.
        GtValue val = GtPath.newInstance().selectFirstValue(attr, "/wizard_base/client");
        if (val == null) return null;
        if (src) return val.getStringValue().trim();

        // Get destination client name
        reqName = val.getStringValue().trim();
        // The source name must be read first because same-client recovery answers the destination
        // with it.
        if (isRecoverToSourceClient()) return reqName;

        attr = wizard.getPanel().getAttr("wizard_base.destination client");
        if (attr != null) {
            val = GtPath.newInstance().selectFirstValue(attr, "/wizard_base/destination client");
            if (val != null) return val.getStringValue().trim();
        }

        return null;
    } // end getClientName

    /**
     * Fills the detail fields for one side, true for source and false for destination, and returns
     * whether that side names a valid client. The source gets OS, version and earliest and latest
     * backup dates; the destination gets OS and version only. An invalid name clears that side's
     * fields and returns false, and any exception is logged and also yields false.
     */
    protected boolean refreshClient(boolean selectClientType) {
        String name = null;
        String destClientName = null;
		
        String os = null;
        String destClientOS = null;
        String version = null;
        GtValue val = null;

        GwtWizard wizard = recoverWizard.getWizard();

        try {
            if (selectClientType) {
                name = getClientName(true);
                if (recoverWizard.isValidClient(name)) { // If a valid client
                    // Get client OS
					os = recoverWizard.getClientOS(name);
                    // A missing OS or version is shown as an empty string rather than left unset.
                    if (os == null)
                        os = "";
                    wizard.getPanel().setValueForAttrInPanel("wizard_base.client OS", new GtValue(os));

                    // Get NetWorker version
                    version = recoverWizard.getClientNWVersion(name, selectClientType);
                    if (version == null)
                        version = "";
                    wizard.getPanel().setValueForAttrInPanel("wizard_base.NetWorker version", new GtValue(version));

                    // Get Backups time stamp
                    val = recoverWizard.getClientEarliestBackupDate(name);
                    wizard.getPanel().setValueForAttrInPanel("wizard_base.earliest backup", val);

                    val = recoverWizard.getClientLatestBackupDate(name);
                    wizard.getPanel().setValueForAttrInPanel("wizard_base.latest backup", val);
                    return true;
                } else {
                    clearClientInfo(true);
                    return false;
                }
            } else { 
                // get destination client
                destClientName = getClientName(false);
                if (recoverWizard.isValidClient(destClientName)) { // If a valid client
                    // Get client OS
					destClientOS = recoverWizard.getClientOS(destClientName);
                    if (destClientOS == null)
                        destClientOS = "";
                    wizard.getPanel().setValueForAttrInPanel("wizard_base.dest client os", new GtValue(destClientOS));

                    // Get NetWorker version
                    version = 
						recoverWizard.getClientNWVersion(destClientName, !selectClientType);
                    if (version == null)
                        version = "";
					wizard.getPanel().setValueForAttrInPanel("wizard_base.dest client nw version", new GtValue(version));
                    return true;
                } else {
                    clearClientInfo(false);
                    return false;
                }
            }
        } catch (Exception e) {
            Debug.println(e);
            return false;
        }
    } // End refreshClient()

	/**
	 * True only when the selected type is exactly "NAS Snapshots"; no selection gives false.
	 */
	protected boolean isNASSnapshots() {
        String type = getRecoverType();
        if (type != null && type.equals("NAS Snapshots"))
            return true;

		return false;
	}

	/**
	 * Decides whether source and destination run on different platforms and updates the warning
	 * line to match. Same-client selection is never cross-platform; an invalid source or
	 * destination always counts as cross-platform; an unknown OS on either side counts too, with
	 * its own warning.
	 */
	protected boolean isCrossPlatformRecover()
    {
        String clientName = null;
        String destClientName = null;
		
        String clientOS = null;
        String destClientOS = null;

        if (isRecoverToSourceClient()) {
            setDestClientWarning("");
            return false;
        }

        clientName = getClientName(true);
        if (recoverWizard.isValidClient(clientName)) { // If a valid client
            destClientName = getClientName(false);
            // An invalid destination returns true without changing the warning line.
            if (!recoverWizard.isValidClient(destClientName)) return true;

            clientOS = recoverWizard.getClientOS(clientName);
            destClientOS = recoverWizard.getClientOS(destClientName);

            if ((clientOS == null && destClientOS != null)
				|| (clientOS != null && destClientOS == null)
				|| (clientOS == null && destClientOS == null)) {
                setDestClientWarning(NetWorkerConstants.GTA_UNKNOWN_CLIENT_OS_TEXT);
				return true;
			}

            // Only the Windows prefix matters: "Windows Server" against "Linux" is cross-platform,
            // while "Linux" against "Solaris" is not.
            if ((clientOS.startsWith(WINDOWS) && !destClientOS.startsWith(WINDOWS)) ||
				(!clientOS.startsWith(WINDOWS) && destClientOS.startsWith(WINDOWS))) {
				setDestClientWarning(NetWorkerConstants.GTA_CROSS_PLATFORMS_RECOVER_TEXT);
                return true;
            }
        } else {
            // an invalid source client is treated as cross-platform
            return true;
        }
		setDestClientWarning("");
        return false;
    } // end isCrossPlatformRecover

    /**
     * Rebuilds the recovery-type table from the source client's backup types, merged with the
     * destination's when recovering to another ordinary client, then selects one row. With
     * selectClientType true the type selected before the rebuild is preferred; otherwise the type
     * with the most backups found wins, then "Filesystem", then the first row. Returns false when
     * the source is invalid, a different destination has no types, or the result is empty.
     */
    protected boolean refreshRecoverTypes(boolean selectClientType)
    {
        String clientName = null;
        String destClientName = null;
        GtObject obj = null;
        GtObjectList clientRecoverTypeOl = new GtObjectList();
        GtObjectList destClientRecoverTypeOl = null;
        GtObjectList allRecoverTypeOl = new GtObjectList();
        GtAttrList al = null;
        String selType = null;
        Map<String,GtAttrList> recoverTypeMap = new HashMap<String,GtAttrList>();
        GwtWizard wizard = recoverWizard.getWizard();

        if (selectClientType)
            selType = getRecoverType();

        // The table is emptied first, so an invalid source leaves no stale rows behind.
        al = new GtAttrList();
        al.addAttr(new GtAttr("recover types", 9));
        GtAttr attr = new GtAttr("wizard_base", new GtValue(al));
        wizard.getPanel().setAttr("wizard_base.recover types", attr);

        clientName = getClientName(true);

        if (!recoverWizard.isValidClient(clientName)) 
            return false;

        clientRecoverTypeOl = recoverWizard.getClientRecoverTypeInfo(clientName);

        if (clientRecoverTypeOl != null && clientRecoverTypeOl.size() > 0)
            allRecoverTypeOl = clientRecoverTypeOl.makeCopy();

        destClientName = null;
        // Merging happens only for other-client recovery outside NDMP and NAS, and only when the
        // destination is a valid client with a different name.
        if (!isRecoverToSourceClient() && !recoverWizard.isNDMPClient() && !recoverWizard.isNASClient()) {
            // open Recover To Other Client
            destClientName = getClientName(false);

            if (recoverWizard.isValidClient(destClientName)) {
                if (!clientName.equals(destClientName)) {
                    destClientRecoverTypeOl = recoverWizard.getClientRecoverTypeInfo(destClientName);
                    if (destClientRecoverTypeOl == null || destClientRecoverTypeOl.size() == 0)
                        return false; // invalid destClient, return

                    if (clientRecoverTypeOl != null && clientRecoverTypeOl.size() > 0) {
                        // Examine destClient Recover Type against clientRecoverTypeOl
                        for (int ii = 0; ii< clientRecoverTypeOl.size(); ii++) {
                            // Source rows are keyed by backup type; destination types missing from
                            // the source are then added with "found backups" false and "number
                            // found" 0. Example: source {Filesystem} and destination {Filesystem,
                            // SQL} yield both rows, SQL showing no backups.
                            obj = (GtObject)clientRecoverTypeOl.get(ii);
                            GtAttrList _al = obj.getAttrList();
                            String curClientBackupType = _al.getSingleValueForAttr("backup type").getStringValue();
                            recoverTypeMap.put(curClientBackupType, _al);
                        }

                        for (int kk = 0; kk < destClientRecoverTypeOl.size(); kk++) {
                            obj = (GtObject) destClientRecoverTypeOl.get(kk);
                            GtAttrList _al = obj.getAttrList();
                            String destClientBackupType = _al.getSingleValueForAttr("backup type").getStringValue();
                            if (!recoverTypeMap.containsKey(destClientBackupType)) {
                                // types only on the destination have no backups
                                _al.getSingleValueForAttr("found backups").setBooleanValue(false);
                                _al.getSingleValueForAttr("number found").setIntValue(0);
                                recoverTypeMap.put(destClientBackupType, _al);
                            }
                        }

                        // collect add values ...
                        allRecoverTypeOl = new GtObjectList();

                        // Rows come out in HashMap key order, so the table's row order is not
                        // fixed.
                        for (String key : recoverTypeMap.keySet()) {
                            GtAttrList _al = (GtAttrList) recoverTypeMap.get(key); 
                            obj = new GtObject();
                            obj.addAttrList(_al);
                            allRecoverTypeOl.add(obj);
                        }
                    } else { // source client has no recover types, use the destination's
                        allRecoverTypeOl = destClientRecoverTypeOl.makeCopy();
                    }
                } // END if (!clientName.equals(destClientName))
            } // END if valid Client
        }

        // Convert the object list to the recover types attribute
        GtAttr recoverAttr = new GtAttr("recover types", 9);
        // Util turns the rows into one "recover types" attribute; when that yields nothing, the
        // empty attribute built just above is used.
        obj = Util.convertGtObjectListToGtObject(allRecoverTypeOl, "recover types");
        if (obj != null && obj.getAttrList()!= null)
            recoverAttr = (GtAttr) obj.getAttrList().getAttr("recover types");
            
		al = new GtAttrList();
        al.addAttr(recoverAttr);
        attr = new GtAttr("wizard_base", new GtValue(al));
        wizard.getPanel().setAttr("wizard_base.recover types", attr);

        // Only a strictly larger count replaces max, so ties keep the earlier row and rows with
        // zero backups never win. Example: counts 3, 5, 5 pick the second row.
        if (selType == null && recoverAttr.getValueList()!= null) {
            /* pick backup type that has backups */
            GtValueList vl = recoverAttr.getValueList();
            int max = 0;
            for (int i=0; i<vl.size(); i++) {
                al =((GtValue)vl.valueAt(i)).getAttrListValue();

                int x = al.getSingleValueForAttr("number found").getIntValue();
                if (x > max) {
                    max = x;
                    selType = al.getSingleValueForAttr("backup type").getStringValue();
                }
            }
        }

        if (selType == null) {
            /* still NULL? select first client type */
            // pick "Filesystem"
            GtValueList vl = recoverAttr.getValueList();
            if (vl == null || vl.size() == 0)
                return false;
            // Filesystem is not on the top list
            for(int i=0; i< vl.size(); i++) {
                // Each row's backup type is checked for "Filesystem" before falling back to the
                // first row.
                if (((GtValue) vl.get(i)).getAttrListValue().getAttr("backup type").getValueList().getFirstValue().getStringValue().equals("Filesystem")) {
                    selType = "Filesystem";
                    break;
                }	
            }
            if (selType == null) {
                // select first item on the list
                selType = ((GtValue) vl.get(0)).getAttrListValue().getAttr("backup type").getValueList().getFirstValue().getStringValue();
            }
        }
        // The selection is set before the emptiness check, so a preserved type is applied even
        // when the method then returns false.
        wizard.getPanel().setSelection("wizard_base.recover types", new GtAttr("backup type", new GtValue(selType)));

        if(allRecoverTypeOl == null || allRecoverTypeOl.size() == 0)
            return false;
        return true;
	} // End refreshRecoverTypes()

    /**
     * Returns the "backup type" cell of the selected row in the recovery-type table, or null when
     * nothing is selected.
     */
    private String getRecoverType()
    {
        GtValue val;
        GwtWizard wizard = recoverWizard.getWizard();

        val = wizard.getPanel().getSelectedTableValueForAttrInPanel("wizard_base.recover types","recover types","backup type");

        if (val != null)
            return val.getStringValue();
        else
            return null;
    } // end getRecoverType

	/**
	 * Delegates to the wizard's per-client type check; processPage calls it with the destination
	 * name.
	 */
	protected boolean clientSupportType(String clientName, String type) {
		return recoverWizard.isClientSupportType(clientName, type);
	}
	
    /**
     * Reads the radio's current selection from the panel, unwrapping the nested value down to the
     * button's string; true only for the same-client button.
     */
    public boolean isRecoverToSourceClient()
    {
        GwtWizard wizard = recoverWizard.getWizard();
        GtAttr attr = null;

        attr = wizard.getPanel().getSelection("wizard_base.dest client radio");
        String button = ((GtValue) ((GtValue) attr.getValueList().get(0)).getAttrListValue().getAttr("dest client radio").getValueList().get(0)).getStringValue();

        if (button.equals(NetWorkerConstants.GTA_DESTINATION_SAME)) {
            return true;
        }

        return false;
    } // end isRecoverToSourceClient 

    /**
     * Writes the "missing destination" line: a non-empty text shows with a warning icon, while an
     * empty or null text shows a placeholder icon and no text.
     */
    private void setDestClientWarning(String warningText) {
        GwtWizard wizard = recoverWizard.getWizard();
        GtAttrList al = null;

        // While NAS Snapshots is selected an empty text is ignored, so the in-place warning from
        // processDestHostPane survives later clears.
        if (isNASSnapshots() && warningText.isEmpty())
            return;

        boolean mode = true;
        if (warningText == null || warningText.length()==0)
            mode = false;

        al = new GtAttrList();
        if (mode) {
            al.addAttr(new GtAttr("icon_name", new GtValue("i_pri1_emerg_16")));
            al.addAttr(new GtAttr("text", new GtValue(warningText)));
        } else {
            al.addAttr(new GtAttr("icon_name", new GtValue("i_trans_placeholder")));
            String t = "";
            al.addAttr(new GtAttr("text", new GtValue(t)));
        }
        wizard.getPanel().updateMeta(new GtAttr("missing destination", new GtValue(al)));
        return;
    }

    /**
     * Rewrites the destination field's flags: "auto_complete", "keypress_events" and
     * "data_set_events" are always set. Disabling also empties the destination name, OS and
     * version and adds the "ro" flag, so a value cannot linger in a locked field.
     */
    private void enableDestClientName(boolean enable)
    {
        GwtWizard wizard = recoverWizard.getWizard();
        GtAttr attr = null;
        GtAttrList al = null;

        GtValueList vl = new GtValueList();
        vl.add(new GtValue("auto_complete"));
        vl.add(new GtValue("keypress_events"));
        vl.add(new GtValue("data_set_events"));

        if (!enable) {
            wizard.getPanel().setValueForAttrInPanel("wizard_base.destination client", new GtValue());
            wizard.getPanel().setValueForAttrInPanel("wizard_base.dest client os", new GtValue());
            wizard.getPanel().setValueForAttrInPanel("wizard_base.dest client nw version", new GtValue());
            vl.add(new GtValue("ro"));
        }

        attr = new GtAttr("flags", 6);
        attr.addValueList(vl);
        al = new GtAttrList(attr);

        wizard.getPanel().updateMeta(new GtAttr("wizard_base.destination client",
                                                new GtValue(al)));
        return;
    }

    /**
     * Empties one side's detail fields: four for the source and two for the destination, the same
     * fields refreshClient fills.
     */
    protected void clearClientInfo(boolean src)
    {
        GwtWizard wizard = recoverWizard.getWizard();

        if (src) {
            wizard.getPanel().setValueForAttrInPanel("wizard_base.client OS", null);
            wizard.getPanel().setValueForAttrInPanel("wizard_base.NetWorker version", null);
            wizard.getPanel().setValueForAttrInPanel("wizard_base.earliest backup", null);
            wizard.getPanel().setValueForAttrInPanel("wizard_base.latest backup", null);
        } else {
            wizard.getPanel().setValueForAttrInPanel("wizard_base.dest client os", null);
            wizard.getPanel().setValueForAttrInPanel("wizard_base.dest client nw version", null);
        }
        return;
    }

    /**
     * Sets the radio, locks or unlocks the destination field to match, and reloads the recovery
     * types; the reload comes last because it reads the radio through isRecoverToSourceClient.
     */
    protected void setDestClientSelection(boolean sameClient)
    {
        GtAttrList al = new GtAttrList();
        GtAttr attr = null;
        GwtWizard wizard = recoverWizard.getWizard();

        if (sameClient)
            attr = new GtAttr("dest client radio", new GtValue(NetWorkerConstants.GTA_DESTINATION_SAME));
        else
            attr = new GtAttr("dest client radio", new GtValue(NetWorkerConstants.GTA_DESTINATION_PICK));

        al.addAttr(attr);
        attr = new GtAttr("wizard_base", new GtValue(al));
        wizard.getPanel().setAttr("wizard_base.dest client radio", attr);

        enableDestClientName(!sameClient);
        initRecoverType();
        return;
    }

    /**
     * Rebuilds the type table with an automatic pick; in modify mode the stored type from
     * getModClientRecoverType then overrides that pick when present.
     */
    protected void initRecoverType()
    {
        GwtWizard wizard = recoverWizard.getWizard();

        refreshRecoverTypes(false);
        if (!recoverWizard.isCreate()) {
            String rtype = recoverWizard.getModClientRecoverType();
            if (rtype != null)
                wizard.getPanel().setSelection("wizard_base.recover types", new GtAttr("backup type", new GtValue(rtype)));
        }
    }

	/* 
	 * 	Check whether dest may perform a directed recover of src;
	 * 	used to block two-party recover if permission doesn't exist.
	 */
	protected boolean hasRecoverPermission(String src, String dest) {
		// Any failure, whether a null name, an empty reply, a missing field or an exception,
		// yields false, so directed recovery is refused unless the server answers true.
		boolean hasPermission = false;
		if (src != null && dest != null) {
			try {
				GtObject query = new GtObject();
				// The query names the current server, the source and the destination; the first
				// object of the reply carries the boolean.
				query.addAttr(new GtAttr("server_name", new GtValue(this.recoverWizard.getServiceProvider().getCurrentServer())));
				query.addAttr(new GtAttr("client_source", new GtValue(src)));
				query.addAttr(new GtAttr("client_destination", new GtValue(dest)));
				GtObjectList res = this.recoverWizard.getServiceProvider().sendMessage("networker/has_directed_recover_access_permission",
						query, "networker/has_directed_recover_access_permission");
				if (res != null && res.size() > 0) {
					GtValue val = res.objectAt(0).getAttrList().getSingleValueForAttr("has_directed_recover_access_permission");
					if (val != null)
						hasPermission = val.getBooleanValue();
				}
			} catch (Exception ex) {
				Debug.println(ex);
			}
		}
		return hasPermission;
	}
}
