// Stands in for the console host's class COM.ralvarex.gwt.gtpanel.GtActionEvent: what happened
// (command) to which attribute (name), with a payload (data). A listener may veto the event
// (cancelEvent) or answer an inquiry (respond); the firing side reads both back.
package COM.ralvarex.gwt.gtpanel;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Objects;

import COM.ralvarex.gst.GtValueList;

public class GtActionEvent extends EventObject {
    private final String command;
    private final String name;
    private final Object data;
    private final GtValueList valueList;
    private boolean canceled;
    private Object response;

    public GtActionEvent(Object source, String command, String name, Object data) {
        this(source, command, name, data, null);
    }

    /** @param valueList the values an event carries, e.g. the selected values of a selectionChanged */
    public GtActionEvent(Object source, String command, String name, Object data, GtValueList valueList) {
        super(source);
        this.command = command;
        this.name = name;
        this.data = data;
        this.valueList = valueList;
    }

    public String getCommand() {
        return command;
    }

    public String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }

    /** The selected values of a selectionChanged event; null when nothing is selected. */
    public GtValueList getValueList() {
        return valueList == null || valueList.isEmpty() ? null : valueList;
    }

    public boolean isCommand(String c) {
        return Objects.equals(command, c);
    }

    public boolean isName(String n) {
        return Objects.equals(name, n);
    }

    public boolean isData(Object d) {
        return Objects.equals(data, d);
    }

    public boolean isCommandIn(String[] commands) {
        return commands != null && Arrays.asList(commands).contains(command);
    }

    public boolean isNameIn(String[] names) {
        return names != null && Arrays.asList(names).contains(name);
    }

    /** Vetoes the event: a dialog stays open, a wizard stays on its page, a change is undone. */
    public void cancelEvent() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Answers an inquiry event; the firing side reads the answer with getResponse(). */
    public void respond(Object answer) {
        response = answer;
    }

    public Object getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "GtActionEvent[command=" + command + ", name=" + name + ", data=" + data + "]";
    }
}
