package b1;

import java.util.Objects;

public final class M_2 {
  /** Whether `items` holds an element equal to `item`. */
  public static boolean m(Object[] items, Object item) {
    for (Object element : items) {
      if (Objects.equals(element, item)) return true;
    }
    return false;
  }
}
