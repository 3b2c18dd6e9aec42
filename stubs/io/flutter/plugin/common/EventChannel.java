// Stand-in for the Flutter embedding's EventChannel (not served by any registry): the stream
// handler and event sink interfaces only.
package io.flutter.plugin.common;

public final class EventChannel {
  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }
}
