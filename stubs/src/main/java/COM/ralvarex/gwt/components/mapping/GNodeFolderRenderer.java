// Stands in for the console host's class COM.ralvarex.gwt.components.mapping.GNodeFolderRenderer: draws
// a folder node of a map, a node whose "children" become nodes of their own while it is expanded
// (a double click expands or collapses it).
package COM.ralvarex.gwt.components.mapping;

import java.awt.Color;

public class GNodeFolderRenderer extends GNodeRenderer {

    public GNodeFolderRenderer() {
    }

    public GNodeFolderRenderer(GNode gnode) {
        super(gnode);
    }

    /** The number of children after the kind of node, e.g. "Folder (3)". */
    @Override
    public String getNodeTypeName() {
        return "Folder (" + gnode.getFolderChildren().size() + ")";
    }

    @Override
    protected Color getNormalBackgroundColor() {
        return new Color(0xf4, 0xf0, 0xdc);
    }
}
