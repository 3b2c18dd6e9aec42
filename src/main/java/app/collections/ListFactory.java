package app.collections;

import java.util.Arrays;
import java.util.List;

public final class ListFactory {
    private ListFactory() {}

    /** A fixed-size list of the values, which may be null. */
    public static List<Object> listOf(Object... values) {
        return Arrays.asList(values);
    }
}
