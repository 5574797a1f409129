/*
 * Lets the old wizard code drive a plugin written against the new remote interfaces. It implements
 * both old plugin interfaces and forwards each call to the new plugin object. The constructor
 * keeps the plugin in realHandle and, depending on its kind, also in configRealHandle or
 * recoverRealHandle. Config calls go through the first typed handle, recover calls through the
 * second, and shared base calls through realHandle. setInteractionApi turns the old wizard it
 * receives into a new-API wrapper before the plugin sees it, choosing that wrapper by the wizard's
 * type, not the plugin's.
 */
package COM.ralvarex.networkerold.remote;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networkerold.config.ClientConfigWizard;

/**
 * Adapts a plugin written against the new COM.ralvarex.networker.remote interfaces so the old wizard
 * code can drive it through the old interfaces.
 */
public class RemoteAgentApiWrapper implements RemoteAgentConfigApi, RemoteAgentRecoverApi {

  /**
   * Holds every plugin; the base methods shared by both old interfaces forward through it
   * whichever kind the plugin is.
   */
  private COM.ralvarex.networker.remote.RemoteAgentApi realHandle;
  /**
   * Set only when the plugin implements the new config interface; otherwise null, so the config
   * methods below need a config plugin.
   */
  private COM.ralvarex.networker.remote.RemoteAgentConfigApi configRealHandle;
  /**
   * Set only when the plugin is not a config plugin; it stays null for config plugins, so the
   * recover methods below need a recover plugin.
   */
  private COM.ralvarex.networker.remote.RemoteAgentRecoverApi recoverRealHandle;

  public RemoteAgentApiWrapper(COM.ralvarex.networker.remote.RemoteAgentApi apiEntity) {
    realHandle = apiEntity;
    // Exactly one typed handle is filled. A plugin implementing neither new interface throws
    // ClassCastException at the cast below, and one implementing both is treated as config only.
    if (apiEntity instanceof COM.ralvarex.networker.remote.RemoteAgentConfigApi)
      configRealHandle = (COM.ralvarex.networker.remote.RemoteAgentConfigApi) apiEntity;
    else
      recoverRealHandle = (COM.ralvarex.networker.remote.RemoteAgentRecoverApi) apiEntity;
  }

  @Override
  public void setInteractionApi(RemoteAgentWizardInteractionApi interactionApi) {
    // An old ClientConfigWizard becomes a RemoteAgentConfigWizardInteractionApiWrapper, which
    // extends the new ClientConfigWizard, so the plugin receives a new-API object backed by the
    // old wizard.
    if (interactionApi instanceof ClientConfigWizard) {
      RemoteAgentConfigWizardInteractionApiWrapper configWizardInteraction = new RemoteAgentConfigWizardInteractionApiWrapper((ClientConfigWizard)interactionApi);
      realHandle.setInteractionApi(configWizardInteraction);
    } else {
      // Anything else must be an old recover interaction object; any other type throws
      // ClassCastException on this cast.
      RemoteAgentRecoverWizardInteractionApiWrapper recoverWizardInteraction =  new RemoteAgentRecoverWizardInteractionApiWrapper((RemoteAgentRecoverWizardInteractionApi)interactionApi);
      realHandle.setInteractionApi(recoverWizardInteraction);
    }
  }

  /**
   * Base calls return or throw exactly what the new plugin does, with no conversion, because both
   * APIs use the same Gt types.
   */
  @Override
  public GtObject getWizardMeta() throws Exception {
    return realHandle.getWizardMeta();
  }

  @Override
  public int[] modifyWizardAttributeDisplay(GtAttrList attrList) throws Exception {
    return realHandle.modifyWizardAttributeDisplay(attrList);
  }

  @Override
  public GtAttrList getWizardInstance() throws Exception {
    return realHandle.getWizardInstance();
  }

  @Override
  public void gtActionPerformed(GtActionEvent event) {
    realHandle.gtActionPerformed(event);
  }

  @Override
  public GtAttrList getClientCreateAttrs() {
    // Config calls dereference configRealHandle, which is null for a recover plugin, so calling
    // one then throws NullPointerException.
    return configRealHandle.getClientCreateAttrs();
  }

  @Override
  public GtAttrList getClientCreateReviewContents() {
    return configRealHandle.getClientCreateReviewContents();
  }

  @Override
  public boolean isDedupSupported() {
    return configRealHandle.isDedupSupported();
  }

  @Override
  public boolean isDataDomainPoolSupported() {
    return configRealHandle.isDataDomainPoolSupported();
  }

  @Override
  public boolean isMediaPoolSupported() {
    return configRealHandle.isMediaPoolSupported();
  }

  @Override
  public boolean isPowerSnapConfigured() {
    return configRealHandle.isPowerSnapConfigured();
  }

  @Override
  public boolean isCheckMirrorsSupported() {
    return configRealHandle.isCheckMirrorsSupported();
  }

  @Override
  public boolean isClientDirectSupported() {
    return configRealHandle.isClientDirectSupported();
  }

  @Override
  public boolean isCheckpointRestartSupported() {
    return configRealHandle.isCheckpointRestartSupported();
  }

  @Override
  public GtAttrList getGroupCreateAttrs() {
    return configRealHandle.getGroupCreateAttrs();
  }

  @Override
  public GtAttrList getPowerSnapCheckMirrorInformation() {
    return configRealHandle.getPowerSnapCheckMirrorInformation();
  }

  @Override
  public String isPowerSnapSCMSupported(String scmType) {
    return configRealHandle.isPowerSnapSCMSupported(scmType);
  }

  @Override
  public String getRecoverCreateContents() {
    // Recover calls likewise need recoverRealHandle, which a config plugin leaves null.
    return recoverRealHandle.getRecoverCreateContents();
  }

  @Override
  public void pluginLoaded() {
    recoverRealHandle.pluginLoaded();
  }

  @Override
  public void pluginBeingUnloaded(boolean recoveryStarted) {
    recoverRealHandle.pluginBeingUnloaded(recoveryStarted);
  }

  @Override
  public String getRecoverReviewContents() {
    return recoverRealHandle.getRecoverReviewContents();
  }

  @Override
  public GtAttr getWizardDataAttr(boolean getMFR) {
    return recoverRealHandle.getWizardDataAttr(getMFR);
  }

  @Override
  public String getRecoverCommandName() {
    return recoverRealHandle.getRecoverCommandName();
  }

  @Override
  public String getRecoverCommandLineOptions() {
    return recoverRealHandle.getRecoverCommandLineOptions();
  }

  @Override
  public String getRecoverStandardIn() {
    return recoverRealHandle.getRecoverStandardIn();
  }

  @Override
  public GtValueList getRecoverContents() {
    return recoverRealHandle.getRecoverContents();
  }

  @Override
  public GtValueList getRecoverEntriesForGetVolumes() {
    return recoverRealHandle.getRecoverEntriesForGetVolumes();
  }

  @Override
  public GtAttrList getRecoverWarnings() {
    return recoverRealHandle.getRecoverWarnings();
  }

  @Override
  public boolean isRecoverCancelable() {
    return recoverRealHandle.isRecoverCancelable();
  }

  @Override
  public boolean showRequiredVolumesPage() {
    return recoverRealHandle.showRequiredVolumesPage();
  }
}
