/*
 * Adapts a WizardAction from the COM.ralvarex.networker.remote package to this package's
 * WizardAction type by holding it in realHandle and forwarding each instance call to it.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtValueList;

public class RemoteAgentWizardActionWrapper extends RemoteAgentWizardInteractionApi.WizardAction {
	
	/**
	 * Every forwarding method dereferences this public field, so a null handle makes each call
	 * throw NullPointerException.
	 */
	public COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction realHandle;
	
	public RemoteAgentWizardActionWrapper(COM.ralvarex.networker.remote.RemoteAgentWizardInteractionApi.WizardAction realHandle) {
		this.realHandle = realHandle;
	}

	public String getName() {
		return realHandle.getName();
	}

	public String getActionTitle() {
		return realHandle.getActionTitle();
	}

	public int getPriority() {
		return realHandle.getPriority();
	}

	public String getReviewContents() {
		return realHandle.getReviewContents();
	}

	public String invokeAction() throws Exception {
		return realHandle.invokeAction();
	}

	public String undo() throws Exception {
		return realHandle.undo();
	}

	/**
	 * Forwards to the wrapped action instead of the inherited row builder, so any override in the
	 * wrapped class is what runs.
	 */
	public void addReviewItem(StringBuffer results, String name, String value) {
		realHandle.addReviewItem(results, name, value);
	}

	/**
	 * This static call runs this package's table formatter, not the one in the wrapped action's
	 * package.
	 */
	public static String formatValueLists(GtValueList values) {
		return RemoteAgentWizardInteractionApi.WizardAction.formatValueLists(values);
	}
	
}
