/*
 * Drives the call plugin end to end under Robolectric. Method calls go in through the Flutter
 * engine's Dart executor on the call channel, and pushes and notification actions are handed
 * straight to their broadcast receivers. Results are read back from the preferences store, posted
 * notifications, scheduled alarms, started services and the messages recorded toward Dart. The
 * active call id in preferences is the state every test shares with the code under test: a call is
 * rung, kept or released only through that slot. Tests that need queuing first clear the static
 * shared channel.
 */
package app.call;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.mximdev.app.MainActivity;
import com.pelronix.sdk.call.PelroNixCallActionReceiver;
import com.pelronix.sdk.call.PelroNixCallForegroundService;
import com.pelronix.sdk.call.PelroNixCallPushReceiver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The call channel, the push and action receivers and the foreground service. */
@RunWith(RobolectricTestRunner.class)
public class CallSdkTest {
  private static final String CALL = "pelronix_sdk/call";
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Setting up the activity creates its Flutter engine, and the first test relies on this having
   * already set the static shared channel.
   */
  private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
  /**
   * invoke sends a method call on a named channel and returns its Reply, while sentToDart keeps
   * every call sent toward Dart in order, keyed by channel name.
   */
  private final BinaryMessenger dart = controller.get().getFlutterEngine().getDartExecutor();

  private BinaryMessenger.Reply call(String method, Object arguments) {
    return dart.invoke(CALL, method, arguments);
  }

  /**
   * A null expiresAt adds no extra, and a Long or a String goes under the same key, so the
   * receiver is exercised with both extra types.
   */
  private void push(String route, String content, Object expiresAt) {
    Intent intent = new Intent(app, PelroNixCallPushReceiver.class).putExtra("route", route).putExtra("content", content);
    if (expiresAt instanceof Long) intent.putExtra("expiresAt", (Long) expiresAt);
    if (expiresAt instanceof String) intent.putExtra("expiresAt", (String) expiresAt);
    new PelroNixCallPushReceiver().onReceive(app, intent);
  }

  /**
   * Every action carries the fixed event id e1, which the hangup assertion in
   * actionsAreQueuedSentAndDrained expects back in the message to Dart.
   */
  private void action(String callId, String action) {
    new PelroNixCallActionReceiver().onReceive(app,
        new Intent().putExtra("callId", callId).putExtra("eventId", "e1").putExtra("action", action));
  }

  /**
   * Returns matching calls in the order they were sent, so index 1 is the second such message.
   */
  private List<MethodCall> toDart(String method) {
    return dart.sentToDart.stream().filter(e -> e.getValue().method.equals(method)).map(Map.Entry::getValue).toList();
  }

  /**
   * Reads the preferences file and key that hold the claimed call; null means no call holds the
   * slot.
   */
  private String activeCall() {
    return app.getSharedPreferences("pelronix_call_native", Context.MODE_PRIVATE).getString("active_call_id", null);
  }

  /**
   * Call notifications are looked up by the call id's hashCode, the id the tests expect them
   * under; null means none is showing.
   */
  private Notification notification(String callId) {
    return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(callId.hashCode());
  }

  @Test
  public void attachAndDetachKeepTheNewestChannel() {
    assertTrue(CallPlugin.sharedChannel != null);
    assertEquals("cancelled", dart.invoke("pelronix_sdk/call/audio", "snapshot", null).errorCode);
    CallPlugin newer = new CallPlugin();
    newer.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, new BinaryMessenger()));
    // Destroying the activity detaches the original engine, and the assertion below requires that
    // this leaves the newer plugin's channel in place.
    controller.destroy();
    assertSame(newer.channel, CallPlugin.sharedChannel);
    newer.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(app, new BinaryMessenger()));
    assertNull(CallPlugin.sharedChannel);
    // With every plugin detached, initialize on the original messenger comes back as not
    // implemented.
    assertEquals("notImplemented", call("initialize", null).outcome);
  }

  @Test
  public void initializeStoresTheTimeoutAndReplaysQueuedPushesOnce() {
    // Clearing the static channel makes the push receiver queue the push instead of sending it.
    CallPlugin.sharedChannel = null;
    push("sig.call.sync", "{\"callId\":\"c1\",\"n\":[1,null]}", null);
    BinaryMessenger.Reply reply = call("initialize", Map.of("inviteTimeoutMs", 200));
    assertEquals("success", reply.outcome);
    assertNull(reply.value);
    // The requested 200 ms timeout is stored as 1000 ms, and the later initialize with no
    // arguments stores 60000 ms.
    assertEquals(1000L, app.getSharedPreferences("pelronix_call_native", 0).getLong("invite_timeout_ms", 0));
    // A second initialize must not replay the queue again, so only one push message reaches Dart.
    call("initialize", null);
    List<MethodCall> pushes = toDart("push");
    assertEquals(1, pushes.size());
    // The JSON content is decoded into maps and lists before it is sent, with a JSON null kept as
    // a null list element.
    assertEquals(Map.of("callId", "c1", "n", java.util.Arrays.asList(1, null)), ((Map) pushes.get(0).arguments).get("content"));
    assertEquals(60000L, app.getSharedPreferences("pelronix_call_native", 0).getLong("invite_timeout_ms", 0));
  }

  @Test
  public void incomingCallIsShownOnlyOnAWonClaimAndExpires() {
    // The 5000 ms timeout fixes the expiry alarm time checked below.
    call("initialize", Map.of("inviteTimeoutMs", 5000));
    long before = System.currentTimeMillis();
    call("reportIncoming", Map.of("route", "sig.call.invite", "content", Map.of("callId", "c1")));
    call("reportIncoming", Map.of("route", "sig.call.invite", "content", Map.of("callId", "c2")));
    // c2 arrives while c1 holds the slot, so its claim loses: c1 stays active and c2 gets no
    // notification.
    assertEquals("c1", activeCall());
    assertEquals(2, notification("c1").actions.length);
    assertNull(notification("c2"));
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    // Only the winning call schedules an expiry alarm.
    assertEquals(1, alarms.getScheduledAlarms().size());
    long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
    // The trigger must fall between the start time plus 5000 and the time after both reports plus
    // 5000, since the clock moves between them.
    assertTrue(at >= before + 5000 && at <= System.currentTimeMillis() + 5000);
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    // Idling the main looper runs the work the alarm posts, after which the call is released and
    // its notification cancelled.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertNull(activeCall());
    assertNull(notification("c1"));
    // Expiry releases the call without sending any action to Dart.
    assertTrue(toDart("action").isEmpty());
    // A push with expiresAt schedules the expiry at that time.
    push("sig.call.invite", "{\"callId\":\"c3\"}", String.valueOf(before + 90000));
    // The slot is free again after expiry, so c3 claims it, and its string expiresAt becomes the
    // exact trigger time instead of now plus the timeout.
    assertEquals(before + 90000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
  }

  @Test
  public void connectingStartsTheServiceAndEndedStopsIt() {
    // reportConnected takes the slot for c1, so the connecting report for c2 is answered with
    // success but starts no service.
    assertEquals("success", call("reportConnected", Map.of("callId", "c1")).outcome);
    assertEquals("success", call("reportConnecting", Map.of("callId", "c2", "hasVideo", true)).outcome);
    assertNull(shadowOf(app).getNextStartedService());
    // Connecting for the active call starts the foreground service with the call id and video flag
    // as extras.
    call("reportConnecting", Map.of("callId", "c1", "hasVideo", true));
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(PelroNixCallForegroundService.class.getName(), started.getComponent().getClassName());
    assertEquals("c1", started.getStringExtra("callId"));
    assertTrue(started.getBooleanExtra("hasVideo", false));
    // Ending a call that does not hold the slot leaves c1 active; ending c1 clears the slot and
    // stops the service.
    call("reportEnded", Map.of("callId", "c2"));
    assertEquals("c1", activeCall());
    call("reportEnded", Map.of("callId", "c1"));
    assertNull(activeCall());
    assertEquals(PelroNixCallForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    // Unknown and null method names both fall through to not implemented.
    assertEquals("notImplemented", call("unknown", null).outcome);
    assertEquals("notImplemented", call(null, null).outcome);
  }

  @Test
  public void actionsAreQueuedSentAndDrained() {
    call("reportConnected", Map.of("callId", "c1"));
    action("c1", "accept");
    // Accept keeps the call active and launches an activity in the app's own package.
    assertEquals("c1", activeCall());
    assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getPackage());
    action("c1", "hangup");
    assertNull(activeCall());
    // A blank call id and an unknown action are both dropped, so only accept and hangup reach
    // Dart.
    action(" ", "accept");
    action("c1", "dance");
    assertEquals(2, toDart("action").size());
    assertEquals(Map.of("callId", "c1", "eventId", "e1", "action", "hangup"), toDart("action").get(1).arguments);
    // Draining returns both actions in arrival order although they were also sent live, and
    // empties the queue, so the second drain is empty.
    List<?> drained = (List<?>) call("drainPendingActions", null).value;
    assertEquals(2, drained.size());
    assertEquals("accept", ((Map) drained.get(0)).get("action"));
    assertTrue(((List<?>) call("drainPendingActions", null).value).isEmpty());
  }

  @Test
  public void pushesAreFilteredAndStopRulesReleaseTheCall() {
    // Four pushes that must not reach Dart: a route outside sig.call, blank content, content that
    // is a JSON array rather than an object, and an expiresAt of 1, which lies in the past.
    push("other.invite", "{\"callId\":\"c1\"}", null);
    push("sig.call.invite", " ", null);
    push("sig.call.invite", "[1]", null);
    push("sig.call.invite", "{\"callId\":\"c1\"}", 1L);
    assertTrue(toDart("push").isEmpty());
    push("sig.call.invite", "{\"callId\":\"c1\"}", null);
    assertEquals("c1", activeCall());
    assertEquals(2, notification("c1").actions.length);
    String group = "\"callId\":\"c1\",\"scope\":\"group\",\"targetUserId\":\"t\"";
    // Each row is a route, its content and the active call expected afterwards, where c1 means
    // kept and null means released. For a group call aimed at user t, acceptance by another user,
    // t still ringing, an abort by someone other than t's inviter or an end by another actor keeps
    // it. Acceptance by t, t busy, left or timed out, an abort by t's inviter, a room_ended update
    // or an update without group scope releases it.
    String[][] cases = {
      {"sig.call.sync", "{\"callId\":\"c1\"}", "c1"},
      {"sig.call.accepted", "{" + group + ",\"actorUserId\":\"a\"}", "c1"},
      {"sig.call.busy", "{" + group + ",\"participants\":[{\"userId\":\"t\",\"status\":\"ringing\"}]}", "c1"},
      {"sig.call.abort", "{" + group + ",\"actorUserId\":\"a\",\"participants\":[{\"userId\":\"t\",\"inviterUserId\":\"b\"}]}", "c1"},
      {"sig.call.end", "{" + group + ",\"actorUserId\":\"a\"}", "c1"},
      {"sig.call.other", "{" + group + "}", "c1"},
      {"sig.call.abort", "{" + group + ",\"actorUserId\":\"b\",\"participants\":[{\"userId\":\"t\",\"inviterUserId\":\"b\"}]}", null},
      {"sig.call.busy", "{" + group + ",\"participants\":[{\"userId\":\"t\",\"status\":\"busy\"}]}", null},
      {"sig.call.end", "{" + group + ",\"participants\":[{\"userId\":\"t\",\"status\":\"left\"}]}", null},
      {"sig.call.accepted", "{" + group + ",\"actorUserId\":\"t\"}", null},
      {"sig.call.abort", "{" + group + ",\"participants\":[{\"userId\":\"t\",\"status\":\"timeout\"}]}", null},
      {"sig.call.update", "{" + group + ",\"reason\":\"room_ended\"}", null},
      {"sig.call.update", "{\"callId\":\"c1\"}", null},
    };
    for (String[] c : cases) {
      // Reclaiming c1 before each row makes every row start from the same held slot.
      CallStore.instance.claimActiveCall(app, "c1");
      push(c[0], c[1], null);
      assertEquals(c[0] + c[1], c[2], activeCall());
    }
    // Every row's push plus the accepted invite reaches Dart, while the four filtered pushes do
    // not.
    assertEquals(1 + cases.length, toDart("push").size());
    // A release cancels the ringing notification.
    assertNull(notification("c1"));
  }

  @Test
  public void undeliveredPushesQueueTheNewest32() {
    // With no channel every push is queued under pending_pushes.
    CallPlugin.sharedChannel = null;
    for (int i = 0; i < 34; i++) push("sig.call.sync", "{\"n\":" + i + "}", null);
    // Of 34 queued pushes only the newest 32 are kept: n = 0 and n = 1 are dropped, so the oldest
    // survivor has n = 2.
    List<?> pushes = CallStore.drainPending(app, "pending_pushes");
    assertEquals(32, pushes.size());
    assertEquals(2, ((Map) ((Map) pushes.get(0)).get("content")).get("n"));
  }

  @Test
  public void foregroundServiceRunsOnlyForTheActiveCall() throws Exception {
    Intent intent = new Intent(app, PelroNixCallForegroundService.class).putExtra("callId", "c1").putExtra("hasVideo", true);
    PelroNixCallForegroundService service = Robolectric.buildService(PelroNixCallForegroundService.class, intent).create().get();
    // With no call holding the slot, the service stops itself as soon as it starts.
    service.onStartCommand(intent, 0, 1);
    assertTrue(shadowOf(service).isStoppedBySelf());
    // Once c1 holds the slot, a fresh service for c1 stays in the foreground with an ongoing
    // notification.
    CallStore.instance.claimActiveCall(app, "c1");
    service = Robolectric.buildService(PelroNixCallForegroundService.class, intent).create().get();
    service.onStartCommand(intent, 0, 2);
    assertFalse(shadowOf(service).isStoppedBySelf());
    Notification ongoing = shadowOf(service).getLastForegroundNotification();
    assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    assertEquals("挂断", ongoing.actions[0].title.toString());
    // A video call needs both the microphone and the camera service type, and the manifest must
    // declare the same pair the running service uses.
    int types = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
    assertEquals(types, service.getForegroundServiceType());
    assertEquals(types, app.getPackageManager().getServiceInfo(intent.getComponent(), 0).getForegroundServiceType());
  }
}
