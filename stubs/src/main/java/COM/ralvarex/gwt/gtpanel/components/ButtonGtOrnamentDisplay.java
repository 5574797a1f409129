// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay: a
// button of a form (ornament "Button"), named by its ornament name and labelled with its display name.
// The panel reports a click as a GtActionEvent with the label as command and the ornament name as name.
package COM.ralvarex.gwt.gtpanel.components;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;

public class ButtonGtOrnamentDisplay extends JButton {

    /** A button named by its label. */
    public ButtonGtOrnamentDisplay(String label) {
        this(label, label);
    }

    public ButtonGtOrnamentDisplay(String name, String label) {
        super(label);
        setName(name);
        setActionCommand(label);
    }

    /** A button drawn as a link (e.g. in a details pane); it shows whether it was followed. */
    public static class LinkButton extends JButton {

        public LinkButton(String text) {
            super(text);
            look();
        }

        public LinkButton(Action action) {
            super(action);
            look();
        }

        private void look() {
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            setContentAreaFilled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setLinkVisited(false);
        }

        public void setLinkVisited(boolean visited) {
            setForeground(visited ? new Color(0x55, 0x1a, 0x8b) : Color.BLUE);
        }
    }
}
