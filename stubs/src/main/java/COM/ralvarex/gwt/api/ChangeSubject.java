// Stands in for the console host's interface COM.ralvarex.gwt.api.ChangeSubject: the source of a
// metasphere, registered with ServiceProvider.registerSubject; the provider tells it of the changes
// announced for its metasphere.
package COM.ralvarex.gwt.api;

public interface ChangeSubject {

    /** key changed; arg is the news. */
    void notifyChanged(String key, Object arg);
}
