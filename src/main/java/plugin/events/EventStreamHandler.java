package plugin.events;

import io.flutter.plugin.common.EventChannel;

import plugin.sink.EventSink;

/** Holds the sink of the Dart side's listener while it listens. */
public final class EventStreamHandler implements EventChannel.StreamHandler {
    public EventSink sink;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = new EventSink(events);
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }
}
