/*
 * Declares what a remote-agent wizard host offers to plugins: the wizard, navigation node and
 * server name, a set of pending wizard actions, lockbox secret calls, and virtual, dedup and
 * snapshot settings. The nested WizardAction is the unit a plugin registers. Each action reports
 * its name, title, priority and an HTML review, can be invoked and undone, and inherits helpers
 * that build the review table.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.util.HTMLEncoder;

public interface RemoteAgentWizardInteractionApi extends RemoteAgentCommunicationApi {
	
	/**
	 * The three states accepted by setSnapshotSupport.
	 */
	static public enum SNAPSHOT_SUPPORT_TYPE {
		SNAPSHOT_NONE,
		SNAPSHOT_ASK_USER,
		SNAPSHOT_REQUIRED
	}
	
	/**
	 * Interface fields are implicitly public, static and final, so every implementer shares this
	 * one constant.
	 */
	public static int CLIENT_FRAMEWORK_VERSION = 5;
	
	GwtWizard 	getWizard();
	NavigationNode getNode();
	String	getNWServerNameFromClient();
	void	updateWizardPageMap(int[] currentPages);
	String	getRemoteAgentBackupType();
	void 	addWizardAction(WizardAction action);
	/**
	 * Actions can be removed either by the instance that was added or by its name.
	 */
	void	removeWizardAction(WizardAction action);
	void	removeWizardAction(String name);  // indicate that the wizard action should be removed
	
	void 	clearSidebarHyperLinks();
	GtObjectList getNWClientList() throws Exception;

	void 	lockboxStoreSecret(String lockboxName, String userName, String password) throws Exception;
	GtValue lockboxRetrieveSecret(String lockboxName, String userName) throws Exception;
	void 	lockboxDeleteSecret(String lockboxName, String userName) throws Exception;
	void 	lockboxAddUser(String lockboxName, String userName) throws Exception;
	GtValue lockboxQoP(String lockboxName) throws Exception;
	
	boolean isVirtual();
	void	setVirtual(boolean isVirtual);

	void 			setFilesystemRemoteAgent(String s);
	void 			setFilesystemRemoteAgent(String title, String agentName); 
	
	boolean isDedupBackupEnabled();
	String getDedupNodeName();
	
	void setSnapshotSupport(SNAPSHOT_SUPPORT_TYPE snapshotState);

    public int getVersion();
    
	/**
	 * Subclasses supply the six abstract members; invokeAction and undo may throw, and undo
	 * reverses invokeAction.
	 */
	abstract public static class WizardAction {
		public abstract String getName();
		public abstract String getActionTitle();
		public abstract int 	getPriority();
		public abstract String getReviewContents(); // generate html that describes what the wizard action will do
        public abstract String invokeAction() throws Exception;
        public abstract String undo() throws Exception; // roll back the effect of invokeAction

        // appends one name/value row of the review table; nested tables are appended unencoded
        public void addReviewItem(StringBuffer results, String name, String value) {
            // Each row has three cells: the name followed by a colon, a 10-pixel spacer, and the
            // value. The name is appended as given.
            results.append("\n<tr valign=top><td nowrap>");
            results.append(name);
            results.append(":</td><td width=10></td><td>");
            // formatValueLists output starts with "\n<table", so such tables are inserted as
            // markup while any other text is HTML-encoded. A null value throws
            // NullPointerException at this call.
            if (value.startsWith("\n<table")) {
                results.append(value);
            } else {
                results.append(HTMLEncoder.encode(value));
            }
            results.append("</td></tr>");
        }

        /**
         * Lays the values out in an HTML table, with as many columns as fit about 60 characters at
         * the longest value's length. It returns "" for a null or empty list.
         */
        public static String formatValueLists(GtValueList values) {
            if(values==null || values.size()==0) {
                return "";
            }
            int maxLen = 0;
            for (int i=0; i<values.size(); i++) {
                int len = values.valueAt(i).getStringValue().length();
                if (len > maxLen) {
                    maxLen = len;
                }
            }
            // Worked cases: a longest value of 12 chars gives 5 columns and 25 gives 2, while 80
            // gives 0, which the check below raises to 1. Math.max avoids division by zero when
            // every string is empty.
            int colCount = 60/Math.max(maxLen, 1);  // try to keep width to generally less than 60 characters
            if(colCount == 0) {
                colCount = 1;
            }
            StringBuffer results = new StringBuffer();
            results.append("\n<table align=left frame=void>");
            boolean finishedRow=false;
            for(int i=0; i<values.size(); i++) {
                finishedRow = false;
                if(i%colCount==0) {
                    results.append("\n<tr>");
                }
                results.append( "<td>" );
                results.append(HTMLEncoder.encode(String.valueOf(values.valueAt(i))));
                results.append("</td>");
                // A value in the last column closes its row; any other value is followed by a
                // spacer cell.
                if(i%colCount==(colCount-1)){
                    results.append("</tr>");
                    finishedRow = true;
                }
                else {
                    results.append("<td width=10></td>");
                }
            }
            // With 7 values in 5 columns, the second row holds values 5 and 6. Value 6 is not in
            // the last column, so that row is closed here after its trailing spacer.
            if(!finishedRow) {
                results.append("</tr>");
            }
            results.append("</table>");
            return results.toString();
        }
	}
}
