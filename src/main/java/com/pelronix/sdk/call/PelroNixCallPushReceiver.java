/*
 * Filters call signaling pushes whose route starts with "sig.call.", drops expired ones, and turns
 * the JSON content into plain maps and lists. An invite claims the active call and shows an
 * incoming-call notification. Other routes decide whether to release the call, and a release also
 * dismisses its notification and stops the foreground service. Every push that passes the filters
 * is then sent over the shared Flutter channel. When no channel exists it is stored as pending
 * JSON instead.
 */
package com.pelronix.sdk.call;

import notification.CallNotifier;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.call.CallPlugin;
import app.call.CallStore;

import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

public final class PelroNixCallPushReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(intent, "intent");
    String route = intent.getStringExtra("route");
    if (route == null) {
      route = "";
    }
    String content = intent.getStringExtra("content");
    if (content == null) {
      content = "";
    }
    if (!StringsKt.startsWith(route, "sig.call.", false) ||
      StringsKt.isBlank(content)) {
      return;
    }
    Long expiresAt = null;
    // expiresAt may arrive as a long or as a string. getLongExtra returns the default 0 for a
    // string extra, so a value that is not positive falls back to parsing the string. For example,
    // "5000" becomes 5000L. A string that cannot be parsed leaves expiresAt null, and then no
    // expiry check is made.
    if (intent.hasExtra("expiresAt")) {
      long value = intent.getLongExtra("expiresAt", 0L);
      expiresAt = value > 0L ? Long.valueOf(value) : null;
      if (expiresAt == null) {
        String stringValue = intent.getStringExtra("expiresAt");
        expiresAt = stringValue != null ? StringsKt.toLongOrNull(stringValue) : null;
      }
    }
    // The check uses epoch milliseconds. Any positive time already past, such as 5000, drops the
    // push.
    if (expiresAt != null && expiresAt < System.currentTimeMillis()) {
      return;
    }
    Map contentMap;
    // Malformed JSON drops the push silently, and so does content that is not a JSON object.
    try {
      contentMap = (Map) jsonObjectToMap(new JSONObject(content));
    } catch (Throwable t) {
      return;
    }
    Map payloadBuilder = MapsKt.createMapBuilder();
    payloadBuilder.put("route", route);
    payloadBuilder.put("content", contentMap);
    if (expiresAt != null) {
      payloadBuilder.put("expiresAt", expiresAt);
    }
    Map payload = MapsKt.build(payloadBuilder);
    Object callIdValue = contentMap.get("callId");
    // A missing callId becomes "", and that is still passed to the claim and release calls below.
    String callId = callIdValue != null ? callIdValue.toString() : null;
    if (callId == null) {
      callId = "";
    }
    if (route.equals("sig.call.invite")) {
      // The incoming-call notification is shown only when claimActiveCall returns true.
      if (CallStore.instance.claimActiveCall(context, callId)) {
        CallNotifier.showIncomingCall(context, route, contentMap, expiresAt);
      }
    } else {
      boolean shouldStop;
      Object scopeValue = contentMap.get("scope");
      Object reasonValue = contentMap.get("reason");
      // Sync pushes never release the call. For a non-group scope, including a missing one, every
      // other route except invite releases it.
      if (route.equals("sig.call.sync")) {
        shouldStop = false;
      } else if (!Intrinsics.areEqual(scopeValue != null ? scopeValue.toString() : null, "group")) {
        shouldStop = true;
      } else if (Intrinsics.areEqual(reasonValue != null ? reasonValue.toString() : null, "room_ended")) {
        shouldStop = true;
      } else {
        Object targetValue = contentMap.get("targetUserId");
        String targetUserId = targetValue != null ? targetValue.toString() : null;
        if (targetUserId == null) {
          targetUserId = "";
        }
        Object actorValue = contentMap.get("actorUserId");
        String actorUserId = actorValue != null ? actorValue.toString() : null;
        if (actorUserId == null) {
          actorUserId = "";
        }
        // Look up the target user's entry among the participants.
        Object participantsValue = contentMap.get("participants");
        // The first participant whose userId, as a string, equals targetUserId is used. If none
        // matches, status is "" and inviterUserId is null.
        Map participant = null;
        if (participantsValue instanceof List) {
          for (Object entry : (List) participantsValue) {
            if (entry instanceof Map) {
              Object userIdValue = ((Map) entry).get("userId");
              if (Intrinsics.areEqual(userIdValue != null ? userIdValue.toString() : null, targetUserId)) {
                participant = (Map) entry;
                break;
              }
            }
          }
        }
        Object statusValue = participant != null ? participant.get("status") : null;
        String status = statusValue != null ? statusValue.toString() : null;
        if (status == null) {
          status = "";
        }
        switch (route) {
          case "sig.call.accepted":
            shouldStop = actorUserId.equals(targetUserId);
            break;
          case "sig.call.busy":
            shouldStop = status.equals("busy");
            break;
          // The call is released when the actor is the target, or the target's status is rejected,
          // busy, timeout or left. Otherwise it is released only if the actor invited the target.
          // For example, actor "u2", target "u1", status "ringing" and inviter "u2" gives a stop.
          case "sig.call.abort":
            if (!actorUserId.equals(targetUserId)
              && !CollectionsKt.listOf(new String[]{"rejected", "busy", "timeout", "left"}).contains(status)) {
              Object inviterValue = participant != null ? participant.get("inviterUserId") : null;
              String inviterUserId = inviterValue != null ? inviterValue.toString() : null;
              shouldStop = actorUserId.equals(inviterUserId);
            } else {
              shouldStop = true;
            }
            break;
          case "sig.call.end":
            shouldStop = actorUserId.equals(targetUserId) || status.equals("left");
            break;
          default:
            // Any other group route keeps the call.
            shouldStop = false;
            break;
        }
      }
      // Teardown happens only when a stop is decided and the store confirms the release.
      if (shouldStop && CallStore.instance.releaseActiveCall(context, callId)) {
        CallNotifier.dismissCall(context, callId);
        context.stopService(new Intent(context, PelroNixCallForegroundService.class));
      }
    }
    MethodChannel sink = CallPlugin.sharedChannel;
    boolean delivered = false;
    if (sink != null) {
      sink.invokeMethod("push", payload, null);
      delivered = true;
    }
    // Unlike actions, a push is written to "pending_pushes" only when no channel exists, so a
    // delivered push is not stored as well.
    if (!delivered) {
      synchronized (CallStore.instance) {
        String json = new JSONObject(payload).toString();
        CallStore.storePending(context, "pending_pushes", json);
      }
    }
  }

  /**
   * Each key is converted with unwrapJsonValue, so nested objects and arrays become maps and lists
   * at every depth. The returned map is the read-only result of the builder.
   */
  public Map jsonObjectToMap(JSONObject input) {
    Map map = MapsKt.createMapBuilder();
    Iterator<String> keys = input.keys();
    Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
    while (keys.hasNext()) {
      String key = keys.next();
      Intrinsics.checkNotNull(key);
      map.put(key, unwrapJsonValue(input.opt(key)));
    }
    return MapsKt.build(map);
  }

  public Object unwrapJsonValue(Object value) {
    if (value instanceof JSONObject) {
      return jsonObjectToMap((JSONObject) value);
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      List list = CollectionsKt.createListBuilder();
      int length = array.length();
      for (int index = 0; index < length; index++) {
        list.add(unwrapJsonValue(array.opt(index)));
      }
      return CollectionsKt.build(list);
    }
    // JSONObject.NULL becomes a Java null, so entries in the map can be null.
    if (Intrinsics.areEqual(value, JSONObject.NULL)) {
      return null;
    }
    return value;
  }
}
