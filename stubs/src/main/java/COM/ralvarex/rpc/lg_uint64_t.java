// Stands in for the console host's RPC class COM.ralvarex.rpc.lg_uint64_t: an unsigned 64-bit
// number of the server protocol (sizes, clone ids).
package COM.ralvarex.rpc;

public class lg_uint64_t implements Comparable<lg_uint64_t> {
    private final long value;

    public lg_uint64_t(long value) {
        this.value = value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public int compareTo(lg_uint64_t o) {
        return Long.compareUnsigned(value, o.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof lg_uint64_t && ((lg_uint64_t) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
