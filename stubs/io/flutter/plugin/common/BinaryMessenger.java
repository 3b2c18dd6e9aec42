// Stand-in for the Flutter embedding's BinaryMessenger (not served by any registry): an
// in-memory host. The Dart side (README example, tests) calls the handlers registered per
// channel, and sees each call Android makes towards Dart. No byte codec: values travel as objects.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
  /** What the Dart side got from a call: success, error or notImplemented. */
  public static final class Reply implements MethodChannel.Result {
    public String outcome;
    public Object value;
    public String errorCode;

    @Override
    public void success(Object result) {
      answer("success", result, null);
    }

    @Override
    public void error(String code, String message, Object details) {
      answer("error", message, code);
    }

    @Override
    public void notImplemented() {
      answer("notImplemented", null, null);
    }

    private synchronized void answer(String outcome, Object value, String errorCode) {
      if (this.outcome != null) throw new IllegalStateException("Reply already submitted");
      this.outcome = outcome;
      this.value = value;
      this.errorCode = errorCode;
    }

    @Override
    public String toString() {
      return outcome + (errorCode != null ? " " + errorCode : "") + ": " + value;
    }
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  /** Calls Android made towards Dart, in order, as channel name and MethodCall. */
  public final List<Map.Entry<String, MethodCall>> sentToDart = new ArrayList<>();

  void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) handlers.remove(channel);
    else handlers.put(channel, handler);
  }

  void sendToDart(String channel, MethodCall call, MethodChannel.Result callback) {
    sentToDart.add(Map.entry(channel, call));
    if (callback != null) callback.notImplemented();
  }

  /** Android sends a message on a message channel; the Dart side's answer reaches callback. */
  public void send(String channel, Object message, MethodChannel.Result callback) {
    sendToDart(channel, new MethodCall(null, message), callback);
  }

  /** The Dart side invokes a method on a channel; an unhandled channel answers notImplemented. */
  public Reply invoke(String channel, String method, Object arguments) {
    Reply reply = new Reply();
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) reply.notImplemented();
    else handler.onMethodCall(new MethodCall(method, arguments), reply);
    return reply;
  }
}
