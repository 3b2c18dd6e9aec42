package app.util;

/** Receives one value, such as a surface result. */
public interface ValueConsumer {
    void accept(Object value);
}
