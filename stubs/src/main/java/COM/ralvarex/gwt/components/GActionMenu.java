// Stands in for the console host's class COM.ralvarex.gwt.components.GActionMenu: prepares actions for
// a popup menu that a display shows.
package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.api.BasicAction;

public class GActionMenu {

    private GActionMenu() {
    }

    /**
     * Puts the console's own action instances in place of stand-ins for them. The actions the
     * plug-in passes come from the node registry (getDetailsActionForNode) and so already are those
     * instances: the array stays as it is.
     */
    public static void doProxyReplacement(BasicAction[] actions, boolean popup) {
    }
}
