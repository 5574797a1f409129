package COM.ralvarex.networkerold.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtPath;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.util.I18N;

/**
 * Proxy host page for the retry and transport options: the number of retries after a failure,
 * the wait between retries and the order in which the transport modes are tried. The wizard fills
 * the fields from the client's application information and moves the transport modes up and down.
 */
public class ClientConfigRetryLookupTransportOptionsPage extends ClientConfigCommonPage {

    public ClientConfigRetryLookupTransportOptionsPage(ClientConfigWizard configWizard) {
	super(configWizard);
    }

    public boolean init(GtObject obj) {
	return true;
    }

    public boolean preProcessPage(GtActionEvent e) {
	return processPage(e);
    }

    public boolean processPage(GtActionEvent e) {
	return true;
    }

    public boolean postProcessPage(GtActionEvent e) {
	return true;
    }

    public boolean getUserConfirmation() {
	return true;
    }

    public String getReviewContents() {
	GwtWizard wizard = configWizard.getWizard();

	StringBuffer results = new StringBuffer();
	GtValue val = null;

	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.retry failures", "retry failures");
	if (val != null) {
	    addReviewItem(results, I18N.getLocalizedStringByEn("Retry failures"), val.getStringValue());
	}

	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.wait between reties", "wait between reties");
	if (val != null) {
	    addReviewItem(results, I18N.getLocalizedStringByEn("Wait between retries"), val.getStringValue());
	}

	GtValueList vl = getTransportModes(wizard);
	addReviewItem(results, I18N.getLocalizedStringByEn("Transport modes"), vl == null ? "" : vl.valueListToString());

	return results.toString();
    }

    /**
     * The "application information" attribute is always returned, with an entry for each option
     * that is set. For example 3 retries, a 10 second wait and the modes SAN then NBD(IP) give
     * "VADP_MAX_RETRIES=3", "VADP_MAX_BACKOFF_TIME=10" and "VADP_TRANSPORT_MODE=SAN|NBD(IP)". The
     * modes keep their display names; the wizard turns them into the stored names when it writes
     * the client.
     */
    public GtAttrList getPageAttrs() {
	GwtWizard wizard = configWizard.getWizard();
	GtAttrList al = new GtAttrList();
	GtValueList vl = new GtValueList();
	GtValue val = null;

	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.retry failures", "retry failures");
	if (val != null && val.getLength() > 0) {
	    vl.add(new GtValue("VADP_MAX_RETRIES=" + val.getStringValue()));
	}

	val = wizard.getPanel().getValueForAttrInPanel("wizard_base.wait between reties", "wait between reties");
	if (val != null && val.getLength() > 0) {
	    vl.add(new GtValue("VADP_MAX_BACKOFF_TIME=" + val.getStringValue()));
	}

	GtValueList modeList = getTransportModes(wizard);
	if (modeList != null && modeList.size() > 0) {
	    String str = null;
	    for (GtValue mode : modeList) {
		str = (str == null) ? mode.getStringValue() : str + "|" + mode.getStringValue();
	    }
	    vl.add(new GtValue("VADP_TRANSPORT_MODE=" + str));
	}

	GtAttr attr = new GtAttr("application information");
	attr.addValueList(vl);
	al.add(attr);

	return al;
    }

    /**
     * The transport modes in the order shown in the list, or null when the list is missing.
     */
    private GtValueList getTransportModes(GwtWizard wizard) {
	GtAttr attr = wizard.getPanel().getAttr("wizard_base.transport modes list");
	if (attr == null) {
	    return null;
	}
	return GtPath.newInstance().selectValues(attr, "/wizard_base/transport modes list");
    }
}
