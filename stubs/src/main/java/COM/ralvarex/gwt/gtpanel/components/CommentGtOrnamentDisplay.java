// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.components.CommentGtOrnamentDisplay: a
// text of a form (ornament "Comment", also "Image"), named by its ornament name. Line breaks in the
// text are kept.
package COM.ralvarex.gwt.gtpanel.components;

import javax.swing.JLabel;

public class CommentGtOrnamentDisplay extends JLabel {

    public CommentGtOrnamentDisplay(String name, String text) {
        setName(name);
        setText(text);
    }

    @Override
    public void setText(String text) {
        if (text != null && text.contains("\n") && !text.startsWith("<html>")) {
            text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
        }
        super.setText(text);
    }
}
