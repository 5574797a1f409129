// Stands in for the console host's class COM.ralvarex.gst.GtException: an error the server
// reported, with its severity, reason (error type), number and message id.
package COM.ralvarex.gst;

/**
 * Holds severity, reason, number and message id fixed at construction; isError matches only the
 * first three, so the message id never takes part in the match.
 */
public class GtException extends Exception {
    public static final int GT_FATAL = 1;
    public static final int GT_RECOVERABLE = 2;
    public static final int GT_WARNING = 3;
    public static final int GT_RETRY = 4;

    public static final int GT_RC_ERRTYPE_RAP = 1;
    public static final int GT_RC_ERRTYPE_RPC = 2;
    public static final int GT_RC_ERRTYPE_NSR = 3;
    public static final int GT_RC_UNSUPPORTED = 4;

    private final int severity;
    private final int reason;
    private final int number;
    private final int msgId;

    public GtException(int severity, int reason, int number, int msgId, String message) {
        super(message);
        this.severity = severity;
        this.reason = reason;
        this.number = number;
        this.msgId = msgId;
    }

    public int getSeverity() {
        return severity;
    }

    public int getReason() {
        return reason;
    }

    public int getNumber() {
        return number;
    }

    public int getMsgId() {
        return msgId;
    }

    public boolean isError(int severity, int reason, int number) {
        return this.severity == severity && this.reason == reason && this.number == number;
    }
}
