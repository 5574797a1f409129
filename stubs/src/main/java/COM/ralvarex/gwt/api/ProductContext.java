// Stands in for the console host's interface COM.ralvarex.gwt.api.ProductContext: the entry object of a
// product. The console makes it, gives it the provider, starts it up when the server session opens, places
// its actions, and shuts it down when the session ends.
package COM.ralvarex.gwt.api;

import java.util.Vector;

public interface ProductContext {

    void setServiceProvider(ServiceProvider provider);

    /** The session starts; a throw aborts it. */
    void startUp() throws Exception;

    /** The product's windows are up. */
    void postLaunch() throws Exception;

    /** The session ends. */
    void shutDown() throws Exception;

    boolean hasTaskMonitoringPanel();

    /** The product's tool-bar actions. */
    BasicAction[] getActions();

    /** Names of extra window menus (null: none). */
    String[] getExtraWindowMenuNames();

    /** Adds the product's extra default actions to recipient. */
    void addExtraDefaultActions(Vector<BasicAction> recipient);
}
