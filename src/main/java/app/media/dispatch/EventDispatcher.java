package app.media.dispatch;

import app.media.util.EventConsumer;

import java.util.ArrayList;
import java.util.List;

/** Tells each event to every listener; windowIndex names the window its source events belong to. */
public final class EventDispatcher {
    public final List<Object> listeners = new ArrayList<>();
    public final int windowIndex;

    public EventDispatcher(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public void sendEvent(int eventId, EventConsumer event) {
        for (Object listener : listeners) {
            event.accept(listener);
        }
    }
}
