/*
 * Base for client configuration wizard pages, giving each subclass the shared wizard through
 * configWizard.
 */
package COM.ralvarex.networkerold.config;

public abstract class ClientConfigCommonPage  extends WizardCommonPage{

    
    protected ClientConfigWizard configWizard = null;

    public ClientConfigCommonPage(ClientConfigWizard wizardObj) {
        configWizard = wizardObj;
    }

}
