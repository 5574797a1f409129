/*
 * Holds a task-menu action that starts the native "nwwiz" program for the server the provider
 * currently has open.
 */
package COM.ralvarex.networkerold.config;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/** This class contains the GUI actions for launching
    the NetWorker Client Configuration Wizard program
 */
public class ConfigNWLaunchActions {

  public static class ConfigNWLaunchNWWiz extends BasicAction {

      public ConfigNWLaunchNWWiz() {
        super (I18N.JI18N(66749, "Launch Client Configuration"),
               null,
               new NamedMenuLocation(GwtMenuConstants.GTV_MENU_TASK, 2, 0),
               null, null);
      }

      public boolean hasEllipsis() {
          return true;
      }

      public void performAction(ActionEvent event) {

        // Builds the command line "nwwiz -s <current server>", so the wizard opens against the
        // server the console is already using.
        String[] args = new String[] {"nwwiz", "-s",
                                      getServiceProvider().getCurrentServer()};

        getServiceProvider().spawnNativeApplicationWindow(args);
      }
  }

}
