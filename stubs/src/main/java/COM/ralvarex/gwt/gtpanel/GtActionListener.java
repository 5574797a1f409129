// Stands in for the console host's interface COM.ralvarex.gwt.gtpanel.GtActionListener: receives the
// GtActionEvents of a GtObjectPanel, its displays, dialogs and wizards.
package COM.ralvarex.gwt.gtpanel;

public interface GtActionListener {
    void gtActionPerformed(GtActionEvent e);
}
