// Stands in for the console host's class COM.ralvarex.gst.GtMessageResponse: the answer to a
// server message, its data or the error object.
package COM.ralvarex.gst;

public class GtMessageResponse {
    public GtObjectList responseData;
    public GtObject errorObject;

    public GtMessageResponse() {
    }
}
