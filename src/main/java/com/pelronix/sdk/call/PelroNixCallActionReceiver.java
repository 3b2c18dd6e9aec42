/*
 * Handles a broadcast that carries a call id and an action. "expire" only releases the active call
 * and clears its notification and foreground service. The other three actions are recorded as
 * pending JSON and sent over the shared Flutter channel when one exists. After that, "reject" and
 * "hangup" release the call, while "accept" brings the app's launch activity to the front.
 */
package com.pelronix.sdk.call;

import notification.CallNotifier;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import app.call.CallPlugin;
import app.call.CallStore;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.text.StringsKt;

import java.util.Map;

import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

public final class PelroNixCallActionReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(intent, "intent");
    String callId = intent.getStringExtra("callId");
    if (callId == null) {
      callId = "";
    }
    String action = intent.getStringExtra("action");
    if (action == null) {
      action = "";
    }
    // A missing extra was turned into "" above, so it is dropped here along with blank ids and any
    // action outside the four listed.
    if (StringsKt.isBlank(callId) || !CollectionsKt.listOf("accept", "reject", "hangup", "expire").contains(action)) {
      return;
    }
    if (action.equals("expire")) {
      // Teardown runs only when CallStore.releaseActiveCall returns true for this id, so an expiry
      // for some other call leaves the current one alone.
      if (CallStore.instance.releaseActiveCall(context, callId)) {
        CallNotifier.dismissCall(context, callId);
        context.stopService(new Intent(context, PelroNixCallForegroundService.class));
      }
      return;
    }
    Map payload = MapsKt.mapOf(
      new Pair("callId", callId),
      new Pair("eventId", intent.getStringExtra("eventId")),
      new Pair("action", action)
    );
    CallStore store = CallStore.instance;
    // The action is written to "pending_actions" under the store's lock before the channel is
    // tried, so it is recorded whether or not a channel exists.
    synchronized (store) {
      String json = new JSONObject(payload).toString();
      CallStore.storePending(context, "pending_actions", json);
    }
    MethodChannel sink = CallPlugin.sharedChannel;
    if (sink != null) {
      sink.invokeMethod("action", payload, null);
    }
    if (action.equals("reject") || action.equals("hangup")) {
      if (store.releaseActiveCall(context, callId)) {
        CallNotifier.dismissCall(context, callId);
        context.stopService(new Intent(context, PelroNixCallForegroundService.class));
      }
      return;
    }
    // Only "accept" gets here. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is
    // not an activity.
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (launchIntent != null) {
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(launchIntent);
    }
  }
}
