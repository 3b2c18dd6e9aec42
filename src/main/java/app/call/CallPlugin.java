/*
 * Handles the Flutter call channel. On initialize it stores the invite timeout and replays queued
 * pushes. It claims or releases the single active call through CallStore, which decides whether to
 * show the incoming-call notification or to start or stop the call foreground service. Attaching
 * creates the channel and an AudioDeviceChannel, and detaching unregisters that channel's
 * listeners and clears both method handlers. The drains run inside the CallStore.instance monitor,
 * the same lock its synchronized claim and release methods take.
 */
package app.call;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.pelronix.sdk.call.PelroNixCallForegroundService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import notification.CallNotifier;

/** Plugin behind the call channel: active call tracking, pending pushes and actions, and the call foreground service. */
public final class CallPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /** Channel of the most recently attached engine. */
  public static volatile MethodChannel sharedChannel;

  public Context context;
  public AudioDeviceChannel manager;
  public MethodChannel channel;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    this.context = binding.getApplicationContext();
    BinaryMessenger messenger = binding.getBinaryMessenger();
    channel = new MethodChannel(messenger, "pelronix_sdk/call");
    channel.setMethodCallHandler(this);
    // Always the latest attached engine's channel; detach clears it only while it still points at
    // this plugin's channel, so a newer engine's channel survives.
    sharedChannel = channel;
    manager = new AudioDeviceChannel(context, messenger);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    AudioDeviceChannel manager = this.manager;
    if (manager != null) {
      manager.unregisterListeners();
      // Resetting the call id to an empty string leaves the manager with no call before its
      // channel handler is removed.
      manager.callId = "";
      manager.channel.setMethodCallHandler(null);
    }
    this.manager = null;
    channel.setMethodCallHandler(null);
    if (sharedChannel == channel) sharedChannel = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Intrinsics.checkNotNullParameter(call, "call");
    String method = call.method;
    if (method == null) {
      result.notImplemented();
      return;
    }
    switch (method) {
      case "initialize":
        {
          Number number = (Number) call.argument("inviteTimeoutMs");
          // A missing value falls back to 60000 ms, and the clamp below raises small values, so
          // 250 is stored as 1000.
          long longValue = (number != null) ? number.longValue() : 60000L;
          CallStore store = CallStore.instance;
          synchronized (store) {
            context
                .getSharedPreferences("pelronix_call_native", Context.MODE_PRIVATE)
                .edit()
                .putLong("invite_timeout_ms", Math.max(1000L, longValue))
                .apply();
          }
          List pushes;
          synchronized (store) {
            // Queued pushes are read and removed in one step, then sent to Dart one by one with no
            // result callback, before initialize reports success.
            pushes = CallStore.drainPending(context, "pending_pushes");
          }
          ListIterator iterator = pushes.listIterator(0);
          while (iterator.hasNext()) {
            Map push = (Map) iterator.next();
            channel.invokeMethod("push", push, null);
          }
          result.success(null);
          return;
        }
      case "reportIncoming":
        {
          Object arguments = call.arguments;
          // Non-map arguments become an empty map, so route, content and callId all fall back to
          // empty values instead of failing.
          if (!(arguments instanceof Map)) arguments = null;
          Map map = (Map) arguments;
          if (map == null) {
            map = MapsKt.emptyMap();
          }
          Object routeValue = map.get("route");
          String routeText = routeValue != null ? routeValue.toString() : null;
          String route = routeText == null ? "" : routeText;
          Object contentValue = map.get("content");
          if (!(contentValue instanceof Map)) contentValue = null;
          Map content = (Map) contentValue;
          if (content == null) {
            content = MapsKt.emptyMap();
          }
          Object callIdValue = content.get("callId");
          String callId = callIdValue != null ? callIdValue.toString() : null;
          if (callId == null) {
            callId = "";
          }
          CallStore store = CallStore.instance;
          // A blank callId or a different call already active in this process makes the claim
          // fail, so no notification is shown; re-reporting the active id succeeds again.
          if (store.claimActiveCall(context, callId)) {
            CallNotifier.showIncomingCall(context, route, content, null);
          }
          result.success(null);
          return;
        }
      case "drainPendingActions":
        {
          CallStore store = CallStore.instance;
          List actions;
          synchronized (store) {
            actions = CallStore.drainPending(context, "pending_actions");
          }
          result.success(actions);
          return;
        }
      case "reportEnded":
        {
          String callId = (String) call.argument("callId");
          if (callId == null) callId = "";
          CallStore store = CallStore.instance;
          // Only the id that is currently active is released; any other id leaves the notification
          // and the service untouched.
          if (store.releaseActiveCall(context, callId)) {
            CallNotifier.dismissCall(context, callId);
            context.stopService(new Intent(context, PelroNixCallForegroundService.class));
          }
          result.success(null);
          return;
        }
      case "reportConnected":
        {
          String callId = (String) call.argument("callId");
          if (callId == null) callId = "";
          CallStore store = CallStore.instance;
          // The claim result is ignored here, so connecting a different call while one is active
          // quietly records nothing.
          store.claimActiveCall(context, callId);
          result.success(null);
          return;
        }
      case "reportConnecting":
        {
          String callId = (String) call.argument("callId");
          if (callId == null) callId = "";
          CallStore store = CallStore.instance;
          if (store.claimActiveCall(context, callId)) {
            // Only a real Boolean true enables video; a missing value or the string "true" gives
            // false.
            boolean hasVideo = Intrinsics.areEqual(call.argument("hasVideo"), Boolean.TRUE);
            if (!StringsKt.isBlank(callId)) {
              Intent intent =
                  new Intent(context, PelroNixCallForegroundService.class)
                      .putExtra("callId", callId)
                      .putExtra("hasVideo", hasVideo);
              Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
              ContextCompat.startForegroundService(context, intent);
            }
          }
          result.success(null);
          return;
        }
      default:
        result.notImplemented();
        return;
    }
  }
}
