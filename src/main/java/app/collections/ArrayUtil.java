package app.collections;

import java.util.Objects;

public final class ArrayUtil {
    /** Whether `items` holds an element equal to `item`. */
    public static boolean contains(Object[] items, Object item) {
        for (Object element : items) {
            if (Objects.equals(element, item)) return true;
        }
        return false;
    }
}
