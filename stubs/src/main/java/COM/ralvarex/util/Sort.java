// Stands in for the console host's class COM.ralvarex.util.Sort: sorts an array in place.
package COM.ralvarex.util;

import java.util.Arrays;
import java.util.Comparator;

public final class Sort {

    private Sort() {
    }

    public static <T> void sort(T[] a, Comparator<? super T> order) {
        Arrays.sort(a, order);
    }
}
