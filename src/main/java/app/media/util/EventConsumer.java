package app.media.util;

/** An event, told to one listener at a time. */
public interface EventConsumer {
    void accept(Object listener);
}
