// Stands in for the docking library's class com.jidesoft.docking.DockableFrame: a titled pane,
// known by its key, that a DockingManager shows in its workspace. Its contents are added to it like
// to any panel.
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DockableFrame extends JPanel {

    private final String key;
    DockingManager manager;

    public DockableFrame(String key, String title) {
        super(new BorderLayout());
        this.key = key;
        setName(key);
        setBorder(BorderFactory.createTitledBorder(title == null ? key : title));
    }

    public String getKey() {
        return key;
    }

    // Whether the frame is placed in a docking manager's workspace.
    public boolean isDocked() {
        return manager != null;
    }
}
