package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.util.HTMLEncoder;

/**
 * Base for one wizard page: the init, pre, process and post hooks, confirmation, review text and
 * the page's attributes.
 */
public abstract class WizardCommonPage {

    /**
     * initialize the panel when wizard is entered.
     */
    public abstract boolean init(GtObject object);

    /**
     * preprocess stuff when someone visted this panel.
     */
    public abstract boolean preProcessPage(GtActionEvent event);

    /**
     * processing when someone visited this panel.
     */
    public abstract boolean processPage(GtActionEvent event);

    /**
     * postprocess stuff when someone visted this panel.
     */
    public abstract boolean postProcessPage(GtActionEvent event);

    /**
     * user confirmation stuff when someone visited this panel.
     */
    public abstract boolean getUserConfirmation();

    /**
     * get review contents that would be displayed if user specified Review button
     */
    public abstract String getReviewContents();

    /**
     * return the GtAttrList for this page.
     */
    public abstract GtAttrList getPageAttrs();

    /**
     * Appends one two-column HTML row for the review page. An empty or null value leaves an empty
     * cell. A value that already begins a table or carries an error div is copied as-is;
     * everything else is HTML-encoded, so markup in plain user input is shown as text.
     */
    protected void addReviewItem(StringBuffer results, String prompt, String value) {
        results.append("\n<tr valign=top><td nowrap>");
        results.append(prompt);
        results.append(":</td><td width=10></td><td>");
        if (value != null && value.length() > 0) {
            if (value.startsWith("\n<table") || value.contains("<div class=Error>")) {
                // User supplied Table html
                results.append(value);
            } else {
                results.append(HTMLEncoder.encode(value));
            }
        }
        results.append("</td></tr>");
    }

}
