// Stands in for the console host's class COM.ralvarex.gwt.api.BasicGtAction: a listener of the events of one
// attribute display (gtAttrName; null: of every display) of a panel, e.g. the table of a details pane.
// Whoever adds it to a panel sets the panel first.
package COM.ralvarex.gwt.api;

import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

public class BasicGtAction implements GtActionListener {
    private final String gtAttrName;
    private GtObjectPanel panel;

    /** name: the action's label, which nothing shows. */
    public BasicGtAction(String name, String gtAttrName) {
        this.gtAttrName = gtAttrName;
    }

    public void gtActionPerformed(GtActionEvent e) {
    }

    public GtObjectPanel getPanel() {
        return panel;
    }

    public void setPanel(GtObjectPanel panel) {
        this.panel = panel;
    }

    public String getGtAttrName() {
        return gtAttrName;
    }
}
