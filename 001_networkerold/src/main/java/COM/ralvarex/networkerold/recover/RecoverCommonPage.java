/*
 * Base for recover wizard pages, keeping the RecoverWizard given at construction through which
 * pages reach the wizard, panel and server.
 */
package COM.ralvarex.networkerold.recover;

import COM.ralvarex.networkerold.config.WizardCommonPage;

public abstract class RecoverCommonPage extends WizardCommonPage {

  protected RecoverWizard recoverWizard = null;

  //----------------------------------------------------------------------------
  public RecoverCommonPage(RecoverWizard wizardObj) {
    recoverWizard = wizardObj;
  }

}
