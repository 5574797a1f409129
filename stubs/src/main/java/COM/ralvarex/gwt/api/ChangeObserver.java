// Stands in for the console host's interface COM.ralvarex.gwt.api.ChangeObserver: is told of the changes of
// the metaspheres it registered for with ServiceProvider.registerObserver.
package COM.ralvarex.gwt.api;

public interface ChangeObserver {

    /** key: the metasphere that changed; arg: the news (a GtMessageResponse for polled data). */
    void updateChanged(String key, Object arg);
}
