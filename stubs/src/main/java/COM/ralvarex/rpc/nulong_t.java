// Stands in for the console host's RPC class COM.ralvarex.rpc.nulong_t: an unsigned long of the
// server protocol, used by the plug-in as an opaque handle (remote-agent connections, flags).
package COM.ralvarex.rpc;

public class nulong_t {
    private final long value;

    public nulong_t(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public int intValue() {
        return (int) value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof nulong_t && ((nulong_t) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
