// Stands in for the console host's progress display (control "ProgressBar"): a bar that the code drives through
// updateMeta. "complete" (a percentage) fills it; "progress_state" "progress_state_start" sets it running with no
// known end, "progress_state_stop" stops it; "progress_status" is a text shown on the bar (else the bar shows the
// percentage). It holds no value of its own.
package COM.ralvarex.gwt.gtpanel.components;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;

public class ProgressBarGtAttrDisplay extends GtAttrDisplay {
    private JProgressBar bar;
    private String status;

    public ProgressBarGtAttrDisplay() {
    }

    @Override
    protected JComponent createWidget() {
        bar = new JProgressBar(0, 100);
        bar.setStringPainted(true);
        return bar;
    }

    @Override
    public void updateMeta(GtAttrList changes) {
        super.updateMeta(changes);
        GtValue complete = changes.getSingleValueForAttr("complete");
        if (complete != null) {
            bar.setIndeterminate(false);
            bar.setValue(complete.getIntValue());
        }
        GtValue state = changes.getSingleValueForAttr("progress_state");
        if (state != null) {
            bar.setIndeterminate("progress_state_start".equals(state.getStringValue()));
        }
        GtValue text = changes.getSingleValueForAttr("progress_status");
        if (text != null) {
            status = text.getStringValue();
        }
        bar.setString(status != null ? status : bar.getValue() + "%");
    }
}
