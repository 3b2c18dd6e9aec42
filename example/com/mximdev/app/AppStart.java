/*
 * Drives MainActivity under Robolectric the way the Dart side would, invoking methods on the call,
 * call-audio, device-info and foreground-service channels and printing each reply. Between calls
 * it sends an end-of-call push broadcast for the reported call and idles the main looper, so the
 * receiver runs before pending actions are drained. At the end it prints every message Android
 * sent back to Dart, then the active call id left in the call preferences, or "none" when it is
 * gone.
 */
package com.mximdev.app;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.pelronix.sdk.call.PelroNixCallPushReceiver;

import io.flutter.plugin.common.BinaryMessenger;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Starts the app under Robolectric and plays the Dart side on its channels (README: start). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() {
    // setup() takes the activity through create, start and resume, so its Flutter engine and
    // channel handlers exist before the first invoke.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor();
    String call = "pelronix_sdk/call";
    String audio = "pelronix_sdk/call/audio";
    print("initialize", dart.invoke(call, "initialize", Map.of("inviteTimeoutMs", 30000)));
    print("reportIncoming", dart.invoke(call, "reportIncoming",
        Map.of("route", "sig.call.invite", "content", Map.of("callId", "call-1"))));
    print("audio start", dart.invoke(audio, "start", Map.of("callId", "call-1", "generation", 1)));
    print("audio activate", dart.invoke(audio, "activate", Map.of("callId", "call-1", "generation", 1)));
    activity.sendBroadcast(new Intent(activity, PelroNixCallPushReceiver.class)
        .putExtra("route", "sig.call.end")
        .putExtra("content", "{\"callId\":\"call-1\",\"actorUserId\":\"u2\"}"));
    // Broadcasts are delivered on the main looper, so idling it lets the receiver handle the end
    // push before the pending actions are drained.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    print("drainPendingActions", dart.invoke(call, "drainPendingActions", null));
    String device = MainActivity.DEVICE_INFO_CHANNEL;
    print("getAndroidBuildInfo", dart.invoke(device, "getAndroidBuildInfo", null));
    print("getAndroidSdkInt", dart.invoke(device, "getAndroidSdkInt", null));
    // Robolectric's device has no ANDROID_ID: give it one, as a real device has.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c01d4e7a8b3");
    print("getUniqueId", dart.invoke(device, "getUniqueId", null));
    // No call is connecting here, so the service never starts: the wait answers at its deadline.
    BinaryMessenger.Reply wait =
        dart.invoke(MainActivity.FOREGROUND_SERVICE_CHANNEL, "waitForForegroundService", null);
    // Under Robolectric's paused looper, the wait's delayed work runs only once the clock is
    // advanced, here by five seconds.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    print("waitForForegroundService", wait);
    dart.sentToDart.forEach(sent -> System.out.println(
        "Android -> Dart on " + sent.getKey() + ": " + sent.getValue().method + " " + sent.getValue().arguments));
    System.out.println("active call after the end push: " + RuntimeEnvironment.getApplication()
        .getSharedPreferences("pelronix_call_native", 0).getString("active_call_id", "none"));
  }

  private static void print(String what, BinaryMessenger.Reply reply) {
    System.out.println("Dart -> Android " + what + ": " + reply);
  }
}
