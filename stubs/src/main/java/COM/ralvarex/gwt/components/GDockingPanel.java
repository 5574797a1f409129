// Stands in for the console host's class COM.ralvarex.gwt.components.GDockingPanel: the part of a form
// (panel_type "docking_pane") that shows its components as dockable frames, one per component, keyed by
// the component's name and titled by the view's "docking_titles" (parallel to "docking_keys") or its
// display name. Frames can move to another docking panel through the DockingManagers. Pressing the
// mouse in another frame than the last one fires "selectionChanged" named by the frame's key (data: the key), from
// the frame's display with its selected rows as value list (as the display's own selection event), from the docking
// panel when the frame holds no display. The frame order is kept as the
// user preference "docking_layout" of the panel's preference key. A frame is shown or hidden with showFrame,
// which fires "dataChanged" named by its key with the data 1 (shown) or 0 (hidden); a listener signing on gets
// that event for each frame (frameStates), and so do the listeners when the form is built anew (resetMeta).
package COM.ralvarex.gwt.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;

public class GDockingPanel extends JPanel {
    private final GtObjectPanel owner;
    private final String prefKey;
    private final JPanel workspace = new JPanel();
    private final DockingManager manager = new DockingManager(workspace);
    private String activeKey;

    public GDockingPanel(GtObjectPanel owner, String name, String prefKey) {
        super(new BorderLayout());
        this.owner = owner;
        this.prefKey = prefKey;
        setName(name);
        add(new JScrollPane(workspace), BorderLayout.CENTER);
    }

    /** Adds the component as the frame of the key. */
    public void addFrame(String key, String title, Component content) {
        DockableFrame frame = new DockableFrame(key, title);
        frame.add(content, BorderLayout.CENTER);
        listenForPress(frame, content, frame);
        manager.addFrame(frame);
    }

    private void listenForPress(DockableFrame frame, Component content, Component c) {
        c.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                GDockingPanel current = (GDockingPanel) SwingUtilities.getAncestorOfClass(GDockingPanel.class, frame);
                if (current != null) {
                    current.frameSelected(frame.getKey(), content);
                }
            }
        });
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                listenForPress(frame, content, child);
            }
        }
    }

    private void frameSelected(String key, Component content) {
        if (!key.equals(activeKey)) {
            activeKey = key;
            GtActionEvent e = new GtActionEvent(this, "selectionChanged", key, key);
            if (content instanceof GtAttrDisplay) {
                GtAttr sel = ((GtAttrDisplay) content).getSelection();
                e = new GtActionEvent(content, "selectionChanged", key, key,
                    sel == null ? new GtValueList() : sel.getValueList());
            }
            owner.fireGtActionEvent(e, this);
        }
    }

    /** Shows or hides the frame of the key, if this panel holds it. */
    public void showFrame(String key, boolean shown) {
        DockableFrame frame = manager.getFrame(key);
        if (frame != null) {
            frame.setVisible(shown);
            owner.fireGtActionEvent(new GtActionEvent(this, "dataChanged", key, shown ? 1 : 0), this);
            revalidate();
            repaint();
        }
    }

    /** The "dataChanged" event of each frame: whether it is shown. */
    public List<GtActionEvent> frameStates() {
        List<GtActionEvent> states = new ArrayList<>();
        for (String key : manager.getAllFrameNames()) {
            states.add(new GtActionEvent(this, "dataChanged", key, manager.getFrame(key).isVisible() ? 1 : 0));
        }
        return states;
    }

    public DockingManager getDockingManager() {
        return manager;
    }

    /** Lays the frames out after frames were added: in the stored order, the others after them. */
    public void loadFrames() {
        GtAttrList layout = Util.getNestedUserPreference(owner.getServiceProvider(), prefKey, "attribute_display");
        GtAttr order = layout == null ? null : layout.getAttr("docking_layout");
        if (!GtAttr.valuesOf(order).isEmpty()) {
            for (GtValue v : order.getValueList()) {
                DockableFrame f = manager.getFrame(v.getStringValue());
                if (f != null) {
                    manager.removeFrame(f.getKey());
                    manager.addFrame(f);
                }
            }
            for (String key : manager.getAllFrameNames()) {
                if (!order.getValueList().contains(new GtValue(key))) {
                    DockableFrame f = manager.getFrame(key);
                    manager.removeFrame(key);
                    manager.addFrame(f);
                }
            }
        }
        revalidate();
        repaint();
    }

    /** Stores the order of the frames. */
    public void savePreferences() {
        GtAttr order = new GtAttr("docking_layout", GtValue.STRING);
        for (String key : manager.getAllFrameNames()) {
            order.addValue(new GtValue(key));
        }
        Util.saveNestedUserPreference(owner.getServiceProvider(), prefKey, "attribute_display", new GtAttrList(order));
    }

    /** Takes all frames out of the panel. */
    public void cleanupPanel() {
        for (String key : manager.getAllFrameNames()) {
            manager.removeFrame(key);
        }
    }
}
