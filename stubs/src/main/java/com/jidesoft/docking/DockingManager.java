// Stands in for the docking library's class com.jidesoft.docking.DockingManager: keeps the dockable frames of one workspace
// (a container it lays out top to bottom, hidden frames taking no room), by key and in order.
// Frames move between managers with removeFrame and addFrame.
package com.jidesoft.docking;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DockingManager {

    private final Container workspace;
    // A copy on each change: the poll may lay out a pane while the window closes.
    private final List<DockableFrame> frames = new CopyOnWriteArrayList<>();

    public DockingManager(Container workspace) {
        this.workspace = workspace;
        workspace.setLayout(new BoxLayout(workspace, BoxLayout.Y_AXIS));
    }

    public DockableFrame getFrame(String key) {
        for (DockableFrame frame : frames) {
            if (frame.getKey().equals(key)) {
                return frame;
            }
        }
        return null;
    }

    // Adds the frame at the end, first taking it from the manager that holds it; null is ignored.
    public void addFrame(DockableFrame frame) {
        if (frame == null) {
            return;
        }
        if (frame.manager != null) {
            frame.manager.removeFrame(frame.getKey());
        }
        frame.manager = this;
        frames.add(frame);
        layoutFrames();
    }

    public void removeFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame != null) {
            frames.remove(frame);
            frame.manager = null;
            layoutFrames();
        }
    }

    // The frame keeps its own state (contents, visibility) either way, so the flag changes nothing here.
    public void removeFrame(String key, boolean keepState) {
        removeFrame(key);
    }

    // Places the frame next to the target frame: before it for SwingConstants.TOP or LEFT, after it
    // otherwise.
    public void moveFrame(String key, String targetKey, int side) {
        DockableFrame frame = getFrame(key);
        DockableFrame target = getFrame(targetKey);
        if (frame == null || target == null || frame == target) {
            return;
        }
        frames.remove(frame);
        int at = frames.indexOf(target);
        frames.add(side == SwingConstants.TOP || side == SwingConstants.LEFT ? at : at + 1, frame);
        layoutFrames();
    }

    // Shows the frame and gives it the focus.
    public void activateFrame(String key) {
        DockableFrame frame = getFrame(key);
        if (frame != null) {
            frame.setVisible(true);
            frame.scrollRectToVisible(new Rectangle(frame.getSize()));
            frame.requestFocusInWindow();
        }
    }

    public List<String> getAllFrameNames() {
        List<String> names = new ArrayList<>();
        for (DockableFrame frame : frames) {
            names.add(frame.getKey());
        }
        return names;
    }

    public String[] getAllVisibleFrameKeys() {
        List<String> keys = new ArrayList<>();
        for (DockableFrame frame : frames) {
            if (frame.isVisible()) {
                keys.add(frame.getKey());
            }
        }
        return keys.toArray(new String[0]);
    }

    // Re-applies the current look and feel to the workspace and its frames.
    public void updateComponentTreeUI() {
        SwingUtilities.updateComponentTreeUI(workspace);
    }

    private void layoutFrames() {
        workspace.removeAll();
        for (DockableFrame frame : frames) {
            workspace.add(frame);
        }
        workspace.revalidate();
        workspace.repaint();
    }
}
