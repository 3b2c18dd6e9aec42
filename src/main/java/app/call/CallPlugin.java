package app.call;

import C.j_2;

import N4.t_2;

import android.content.Context;
import android.content.Intent;

import com.pelronix.sdk.call.PelroNixCallForegroundService;

import java.util.ListIterator;
import java.util.Map;

import u4.k_2;

import v4.p;
import v4.q_2;
import v4.r_2;
import v4.s_2;

/** Plugin behind the call channel: active call tracking, pending pushes and actions, and the call foreground service. */
public final class CallPlugin implements r4.b_2, q_2 {
  /** Channel of the most recently attached engine. */
  public static volatile s_2 sharedChannel;

  public Context context;
  public AudioDeviceChannel manager;
  public s_2 channel;

  @Override
  public void onAttachedToEngine(r4.a_2 binding) {
    a5.h.e(binding, "binding");
    this.context = binding.a;
    v4.g_2 messenger = binding.c;
    channel = new s_2(messenger, "pelronix_sdk/call");
    channel.b(this);
    // The most recent attach wins; the channel is cleared on detach only if it is still this
    // plugin's own.
    sharedChannel = channel;
    Context ctx = context;
    a5.h.b(ctx);
    v4.g_2 messenger2 = binding.c;
    a5.h.d(messenger2, "getBinaryMessenger(...)");
    manager = new AudioDeviceChannel(ctx, messenger2);
  }

  @Override
  public void onDetachedFromEngine(r4.a_2 binding) {
    a5.h.e(binding, "binding");
    AudioDeviceChannel manager = this.manager;
    if (manager != null) {
      // Listeners are unregistered and the call id is reset before the manager reference is
      // dropped.
      manager.unregisterListeners();
      manager.callId = "";
      manager.channel.b(null);
    }
    this.manager = null;
    channel.b(null);
    // This check keeps an engine that attached later from losing its channel when an older one
    // detaches.
    if (sharedChannel == channel) sharedChannel = null;
  }

  @Override
  public void onMethodCall(p call, r_2 result) {
    a5.h.e(call, "call");
    String method = call.a;
    // A call without a method name gets the same reply as an unknown method.
    if (method == null) {
      ((k_2) result).notImplemented();
      return;
    }
    switch (method) {
      case "initialize":
        {
          Number number = (Number) call.a("inviteTimeoutMs");
          // The timeout defaults to 60000 ms, and the stored value is never below 1000 ms, so 200
          // is stored as 1000.
          long longValue = (number != null) ? number.longValue() : 60000L;
          CallStore store = CallStore.instance;
          Context prefsContext = context;
          a5.h.b(prefsContext);
          // This locks the same monitor as CallStore's synchronized methods, so these writes
          // cannot interleave with a claim or a release.
          synchronized (store) {
            prefsContext
                .getSharedPreferences("pelronix_call_native", Context.MODE_PRIVATE)
                .edit()
                .putLong("invite_timeout_ms", Math.max(1000L, longValue))
                .apply();
          }
          Context drainContext = context;
          a5.h.b(drainContext);
          O4.c_2 pushes;
          synchronized (store) {
            // Draining removes the stored list, so each queued push is replayed to Dart once,
            // before initialize returns.
            pushes = CallStore.drainPending(drainContext, "pending_pushes");
          }
          ListIterator iterator = pushes.listIterator(0);
          while (iterator.hasNext()) {
            Map push = (Map) iterator.next();
            s_2 pushChannel = this.channel;
            if (pushChannel == null) {
              a5.h.h("channel");
              throw null;
            } else {
              pushChannel.a("push", push, null);
            }
          }
          ((k_2) result).success(null);
          return;
        }
      case "reportIncoming":
        {
          Object obj = call.b;
          // A missing or non-map argument is treated as an empty map, and a missing route or
          // callId becomes an empty string.
          if (!(obj instanceof Map)) obj = null;
          Map map = (Map) obj;
          if (map == null) {
            map = t_2.c;
          }
          Object routeValue = map.get("route");
          String routeText = routeValue != null ? routeValue.toString() : null;
          String route = routeText == null ? "" : routeText;
          Object contentValue = map.get("content");
          if (!(contentValue instanceof Map)) contentValue = null;
          Map content = (Map) contentValue;
          if (content == null) {
            content = t_2.c;
          }
          Object callIdValue = content.get("callId");
          String callId = callIdValue != null ? callIdValue.toString() : null;
          if (callId == null) {
            callId = "";
          }
          CallStore store = CallStore.instance;
          Context storeContext = this.context;
          a5.h.b(storeContext);
          // The incoming call is shown only when the claim succeeds, so a second call arriving
          // during an active one is not shown.
          if (store.claimActiveCall(storeContext, callId)) {
            Context helperContext = this.context;
            a5.h.b(helperContext);
            j_2.G(helperContext, route, content, null);
          }
          ((k_2) result).success(null);
          return;
        }
      case "drainPendingActions":
        {
          Context storeContext = this.context;
          a5.h.b(storeContext);
          CallStore store = CallStore.instance;
          O4.c_2 actions;
          synchronized (store) {
            actions = CallStore.drainPending(storeContext, "pending_actions");
          }
          ((k_2) result).success(actions);
          return;
        }
      case "reportEnded":
        {
          String callId = (String) call.a("callId");
          if (callId == null) callId = "";
          CallStore store = CallStore.instance;
          Context storeContext = this.context;
          a5.h.b(storeContext);
          // Only the call that currently holds the claim stops the foreground service; ending any
          // other id still returns success.
          if (store.releaseActiveCall(storeContext, callId)) {
            Context helperContext = this.context;
            a5.h.b(helperContext);
            j_2.c(helperContext, callId);
            Context serviceContext = this.context;
            a5.h.b(serviceContext);
            Context intentContext = this.context;
            a5.h.b(intentContext);
            serviceContext.stopService(new Intent(intentContext, PelroNixCallForegroundService.class));
          }
          ((k_2) result).success(null);
          return;
        }
      case "reportConnected":
        {
          String callId = (String) call.a("callId");
          if (callId == null) callId = "";
          CallStore store = CallStore.instance;
          Context storeContext = this.context;
          a5.h.b(storeContext);
          // The claim result is ignored here, so this always replies success even when another
          // call holds the claim.
          store.claimActiveCall(storeContext, callId);
          ((k_2) result).success(null);
          return;
        }
      case "reportConnecting":
        {
          String callId = (String) call.a("callId");
          if (callId == null) callId = "";
          CallStore store = CallStore.instance;
          Context storeContext = this.context;
          a5.h.b(storeContext);
          // The foreground service starts only for the call that holds the claim.
          if (store.claimActiveCall(storeContext, callId)) {
            boolean hasVideo = a5.h.a(call.a("hasVideo"), Boolean.TRUE);
            if (!f5.d_2.c0(callId)) {
              Context intentContext = this.context;
              a5.h.b(intentContext);
              Intent intent =
                  new Intent(intentContext, PelroNixCallForegroundService.class)
                      .putExtra("callId", callId)
                      .putExtra("hasVideo", hasVideo);
              a5.h.d(intent, "putExtra(...)");
              Context serviceContext = this.context;
              a5.h.b(serviceContext);
              u0.a_2.startForegroundService(serviceContext, intent);
            }
          }
          ((k_2) result).success(null);
          return;
        }
      default:
        ((k_2) result).notImplemented();
        return;
    }
  }
}
