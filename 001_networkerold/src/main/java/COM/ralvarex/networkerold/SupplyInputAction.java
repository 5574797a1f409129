/*
 * Toolbar action that answers one pending yes/no prompt. setup stores the prompt, the request
 * object and the provider. performAction asks the question, adds "operation" set to prompt_yes or
 * prompt_no to the request, sends it as start_nsr_opstat_operation, then clears the stored state.
 */
package COM.ralvarex.networkerold;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class SupplyInputAction extends BasicAction {
    
    /**
     * All three stay null until setup is called, and are reset to null after each answered prompt.
     */
    String m_prompt = null;
    GtObject m_request = null;
    ServiceProvider m_provider = null;
    private static final String NAME = I18N.JI18N( 17254, "Supply Input" );
    
    public SupplyInputAction(ToolBarLocation location) {
        super(NAME, "i_prod_uinput_18", 
                null, location, null);
        // Starts disabled; nothing in this class enables it.
        setEnabled(false);
	// Replaces the small icon with the "ai_prod_uinput_18" GIF variant.
	putValue(SMALL_ICON, Util.getButtonImageIcon(this.getClass(), 
						     "ai_prod_uinput_18",
						     ".gif",
						     1, 1));
    }
    
    public void setup(String prompt,
                      GtObject request,
                      ServiceProvider provider)
    {
        m_prompt = prompt;
        m_request = request;
        m_provider = provider;
    }
    
    public void performAction(ActionEvent event) {
        // With no pending prompt the action does nothing.
        if (m_prompt != null) {
            String op = null;
            String resp = GwtDialog.questionDialog(m_provider, m_prompt);
            if (resp.equals(GwtDialog.YES_BUTTON)) {
                op = "prompt_yes";
            } else if (resp.equals(GwtDialog.NO_BUTTON)) {
                op = "prompt_no";
            }
            // Any answer other than Yes or No sends nothing, yet the state is still cleared below.
            if (op != null) {
                // Adds the attribute to the request object passed to setup, rather than to a fresh
                // object.
                m_request.addAttr(new GtAttr("operation", new GtValue(op)));
                try {
                    m_provider.sendMessage("networker/start_nsr_opstat_operation",
                                           m_request);
                } catch (Exception e) {
                    GwtDialog.exceptionDialog(m_provider, e);
                }
            }
            // Clearing here means each prompt can be answered only once.
            setup(null, null, null);
        }
    }
}
