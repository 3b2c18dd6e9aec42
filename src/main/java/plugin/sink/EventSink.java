package plugin.sink;

import io.flutter.plugin.common.EventChannel;

/** Emits events to the Dart side's listener. */
public final class EventSink {
    private final EventChannel.EventSink events;

    public EventSink(EventChannel.EventSink events) {
        this.events = events;
    }

    public void emit(Object event) {
        events.success(event);
    }
}
