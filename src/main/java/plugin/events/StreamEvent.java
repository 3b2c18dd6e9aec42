/*
 * Holds the payload of one event, set once when it is created.
 */
package plugin.events;

public final class StreamEvent {
    public final Object payload;

    public StreamEvent(Object payload) {
        this.payload = payload;
    }
}
