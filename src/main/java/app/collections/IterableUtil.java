/*
 * Copies an iterable into a new ArrayList in iteration order; an empty iterable gives an empty
 * list.
 */
package app.collections;

import java.util.ArrayList;
import java.util.List;

public final class IterableUtil {
    private IterableUtil() {}

    public static <T> List<T> toList(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        for (T item : iterable) {
            list.add(item);
        }
        return list;
    }
}
