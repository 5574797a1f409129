/*
 * Menu action that opens the ClientConfigWizard82 client configuration wizard as a dialog for the
 * node currently selected in the tree. The nested subclass first maps the selection to its
 * matching node in the parent folder through identifyNodeInParentFolder, then opens the same
 * wizard on that node.
 */
package COM.ralvarex.networkerold.devices;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.networkerold.NetWorkerResourceNode;
import COM.ralvarex.networkerold.config.ClientConfigWizard;
import COM.ralvarex.networkerold.config.ClientConfigWizard82;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/*
 * Action class that allows the user to launch the new client configuration wizard
 *
 */
public class ClientConfigWizardAction extends BasicAction 
{
	/**
	 * Written only by the nested subclass, which keeps the parent-folder node it resolved here
	 * before opening the wizard on it.
	 */
	protected RapResourceNode node;
	
	public ClientConfigWizardAction()
	{
		super(I18N.JI18N(100362, "New Client Wizard"),
			  "i_tool_new_18",
			  new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 10,10, null),
			  null,
			  new MenuLocation(1, 0, null));
	}
	
	public void performAction(ActionEvent e)
	{
		// The selection is cast straight to NetWorkerResourceNode, so any other selected type
		// raises ClassCastException before the wizard is built.
		ClientConfigWizard clientConfigWizard = new ClientConfigWizard82((NetWorkerResourceNode)this.getSelection(), true);
		clientConfigWizard.show();
	}
	
	/*
	 * Client configuration wizard action when launched from the parent
	 */
	 public static class ClientConfigWizardActionFromParent extends ClientConfigWizardAction
	 {
		public void performAction(ActionEvent e)
		{
			RapResourceNode originalNode = (RapResourceNode)getSelection();
			// The lookup result is not checked for null before the cast and the wizard
			// constructor.
			this.node = originalNode.identifyNodeInParentFolder();
			
			ClientConfigWizard clientConfigWizard = new ClientConfigWizard82((NetWorkerResourceNode)this.node, true);
			clientConfigWizard.show();
		}
	 }
}
