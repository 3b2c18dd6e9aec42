package app.util;

/** Takes one value. */
public interface ValueConsumer {
  void accept(Object value);
}
