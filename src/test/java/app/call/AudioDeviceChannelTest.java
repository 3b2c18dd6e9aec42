/*
 * Robolectric tests drive AudioDeviceChannel the way the Dart side would: each call sends callId,
 * generation and deviceId through the messenger, and everything the channel pushes back is
 * recorded in sentToDart. They cover the start, activate, select, snapshot and stop lifecycle; the
 * error codes for stale, unknown or failing requests; route events, which are pushed only for the
 * current session; the route path below API 31; and AudioDeviceListener and CommDeviceListener
 * forwarding to their other targets.
 */
package app.call;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioProfile;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;

import audio.AudioCapabilitiesReceiver;
import audio.AudioSessionManager;
import audio.CommunicationDeviceScanner;
import audio.PlaybackAttributes;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The audio channel, and the other kinds of its listeners. */
@RunWith(RobolectricTestRunner.class)
public class AudioDeviceChannelTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final AudioManager audioManager = app.getSystemService(AudioManager.class);
  private final ShadowAudioManager shadowAudio = shadowOf(audioManager);
  private final BinaryMessenger dart = new BinaryMessenger();
  /**
   * JUnit makes a new test instance for each test, so each test gets a new channel and messenger
   * and no session state carries over between tests.
   */
  private final AudioDeviceChannel channel = new AudioDeviceChannel(app, dart);
  private final AudioDeviceInfo speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
  private final AudioDeviceInfo headset = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);

  /**
   * Builds a device with one 16-bit PCM profile at 48000 Hz, using stereo output except for HDMI,
   * which gets 5.1. The profile is created reflectively with empty index masks and a zero final
   * argument.
   */
  private static AudioDeviceInfo device(int type) {
    AudioProfile pcm = ReflectionHelpers.callConstructor(AudioProfile.class,
        ClassParameter.from(int.class, AudioFormat.ENCODING_PCM_16BIT), ClassParameter.from(int[].class, new int[] {48000}),
        ClassParameter.from(int[].class, new int[] {type == AudioDeviceInfo.TYPE_HDMI ? AudioFormat.CHANNEL_OUT_5POINT1 : AudioFormat.CHANNEL_OUT_STEREO}),
        ClassParameter.from(int[].class, new int[0]), ClassParameter.from(int.class, 0));
    return AudioDeviceInfoBuilder.newBuilder().setType(type).setProfiles(List.of(pcm)).build();
  }

  /**
   * deviceId may be null. The returned Reply exposes outcome, value and errorCode.
   */
  private BinaryMessenger.Reply call(String method, String callId, long generation, String deviceId) {
    Map<String, Object> args = new HashMap<>();
    args.put("callId", callId);
    args.put("generation", generation);
    args.put("deviceId", deviceId);
    return dart.invoke(AudioDeviceChannel.CHANNEL_NAME, method, args);
  }

  private Map<?, ?> state(BinaryMessenger.Reply reply) {
    // The failure message holds the whole reply, so an unexpected error code is visible.
    assertEquals(reply.toString(), "success", reply.outcome);
    return (Map<?, ?>) reply.value;
  }

  /**
   * Idling the main looper delivers posted events first. The count covers all audioRouteChanged
   * sends so far, not only those since the previous check, which is why the later assertions rise
   * 1, 2, 3 and so on.
   */
  private int routeEvents() {
    shadowOf(Looper.getMainLooper()).idle();
    return (int) dart.sentToDart.stream().filter(e -> e.getValue().method.equals("audioRouteChanged")).count();
  }

  @Test
  public void sessionStartsActivatesSelectsAndStops() {
    // The permission is granted so the Bluetooth headset is listed. The second test denies it to
    // get the opposite case.
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    shadowAudio.setAvailableCommunicationDevices(List.of(headset));
    Map<?, ?> started = state(call("start", "c1", 2, null));
    // Robolectric reports the current devices while the callback registers: that event is revision 1.
    assertEquals(1L, ((Map<?, ?>) dart.sentToDart.get(0).getValue().arguments).get("revision"));
    assertEquals(2L, started.get("revision"));
    assertEquals(1, ((List<?>) started.get("devices")).size());
    // Start alone does not activate the session.
    assertEquals(false, started.get("isActive"));
    // Device ids are "android:" followed by the AudioDeviceInfo id.
    String headsetId = "android:" + headset.getId();
    Map<?, ?> active = state(call("activate", "c1", 2, headsetId));
    // Activation puts the audio manager into communication mode.
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
    assertEquals(true, active.get("isActive"));
    assertEquals(headsetId, ((Map<?, ?>) active.get("currentDevice")).get("id"));
    assertEquals("bluetooth", ((Map<?, ?>) active.get("currentDevice")).get("type"));
    // Robolectric's devices all have id 0, so one is offered at a time.
    shadowAudio.setAvailableCommunicationDevices(List.of(speaker));
    Map<?, ?> selected = state(call("select", "c1", 2, "android:" + speaker.getId()));
    assertEquals("扬声器", ((Map<?, ?>) selected.get("currentDevice")).get("name"));
    // An id that is not among the offered devices is answered with "unavailable".
    assertEquals("unavailable", call("select", "c1", 2, "android:999").errorCode);
    assertEquals(5L, state(call("snapshot", "c1", 2, null)).get("revision"));
    // Stop returns the final state for the call, restores normal mode, abandons audio focus and
    // clears the channel's call id.
    Map<?, ?> stopped = state(call("stop", "c1", 2, null));
    assertEquals("c1", stopped.get("callId"));
    assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    assertTrue(shadowAudio.getLastAbandonedAudioFocusRequest() != null);
    assertEquals("", channel.callId);
    // Once the session has stopped, even its own call id is answered with "cancelled".
    assertEquals("cancelled", call("snapshot", "c1", 2, null).errorCode);
  }

  @Test
  public void staleRequestsAndFailuresGetTheirErrorCodes() {
    state(call("start", "c1", 5, null));
    // A start with generation 4, below the current 5, is rejected as stale.
    assertEquals("cancelled", call("start", "c2", 4, null).errorCode);
    // A request naming a call id other than the current session's is rejected.
    assertEquals("cancelled", call("snapshot", "c2", 5, null).errorCode);
    assertEquals("unavailable", call("select", "c1", 5, "android:1").errorCode);
    // Unknown methods get the notImplemented outcome, not an error code.
    assertEquals("notImplemented", call("dance", "c1", 5, null).outcome);
    // A newer start takes over and restarts the revision.
    assertEquals(2L, state(call("start", "c2", 5, null)).get("revision"));
    shadowAudio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
    // A refused focus request is reported as "platform_error", and the mode stays normal.
    assertEquals("platform_error", call("activate", "c2", 5, null).errorCode);
    assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    shadowAudio.setAvailableCommunicationDevices(List.of(headset));
    Map<?, ?> snapshot = state(call("snapshot", "c2", 5, null));
    // Without BLUETOOTH_CONNECT the headset is hidden and the snapshot flags the missing
    // permission instead.
    assertEquals(true, snapshot.get("needsBluetoothPermission"));
    assertTrue(((List<?>) snapshot.get("devices")).isEmpty());
  }

  @Test
  public void routeChangesArePushedForTheCurrentSessionOnly() {
    routeEvents();
    shadowAudio.addOutputDevice(speaker, true);
    // With no session started, a device change pushes nothing.
    assertEquals(0, routeEvents());
    state(call("start", "c1", 1, null));
    state(call("activate", "c1", 1, null));
    assertEquals(1, routeEvents());
    shadowAudio.addOutputDevice(headset, true);
    assertEquals(2, routeEvents());
    shadowAudio.callOnCommunicationDeviceChangedListeners(speaker);
    assertEquals(3, routeEvents());
    AudioManager.OnAudioFocusChangeListener focus = shadowAudio.getLastAudioFocusRequest().listener;
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    // Focus loss pushes an event, and that event reports the session as inactive.
    assertEquals(4, routeEvents());
    assertFalse(channel.focusGranted);
    Map<?, ?> last = (Map<?, ?>) dart.sentToDart.get(dart.sentToDart.size() - 1).getValue().arguments;
    assertEquals(false, last.get("isActive"));
    state(call("start", "c1", 2, null));
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    // The forwarder of the replaced session is ignored.
    assertEquals(5, routeEvents());
    // focusGranted stays false even though a gain reached the replaced session's focus listener.
    assertFalse(channel.focusGranted);
  }

  @Test
  public void legacyRoutesBelowApi31() {
    // Setting SDK_INT to 30 sends the channel down its pre-API-31 route path. The finally block
    // restores 35 so later tests in the same JVM are not affected.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
    try {
      state(call("start", "c1", 1, null));
      shadowOf(Looper.getMainLooper()).idle();
      List<?> devices = (List<?>) state(call("activate", "c1", 1, null)).get("devices");
      assertFalse(devices.isEmpty());
      // Legacy routes have ids of the form "legacy-<n>", and the first route listed is legacy-1.
      assertEquals("legacy-1", ((Map<?, ?>) devices.get(0)).get("id"));
      Map<?, ?> speakerRoute = (Map<?, ?>) devices.stream().filter(d -> "speaker".equals(((Map<?, ?>) d).get("type"))).findFirst().get();
      state(call("select", "c1", 1, (String) speakerRoute.get("id")));
      shadowOf(Looper.getMainLooper()).idle();
      // The speaker route takes effect as speakerphone once the main looper has run.
      assertTrue(audioManager.isSpeakerphoneOn());
      assertEquals(speakerRoute.get("id"), ((Map<?, ?>) state(call("snapshot", "c1", 1, null)).get("currentDevice")).get("id"));
      assertEquals("unavailable", call("select", "c1", 1, "legacy-99").errorCode);
      // The SCO broadcast sets the SCO state, and a Bluetooth route would then be current.
      app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
          .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
      shadowOf(Looper.getMainLooper()).idle();
      // getScoOn follows the SCO state broadcast, and stop clears it again.
      assertTrue(channel.getScoOn());
      state(call("stop", "c1", 1, null));
      assertFalse(channel.getScoOn());
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }
  }

  @Test
  public void otherListenerKindsForwardRecomputeAndRefresh() {
    AudioSessionManager manager = new AudioSessionManager(new MethodChannel(dart, "audio_manager"));
    // Listener kind 1 forwards each device array to the session manager's channel. The added
    // call's first argument is the list of device maps in the order given, so index 1 is the
    // headset.
    new AudioDeviceListener(manager, 1).onAudioDevicesAdded(new AudioDeviceInfo[] {speaker, headset});
    new AudioDeviceListener(manager, 1).onAudioDevicesRemoved(new AudioDeviceInfo[] {headset});
    MethodCall added = dart.sentToDart.get(0).getValue();
    assertEquals("onAudioDevicesAdded", added.method);
    List<?> addedDevices = (List<?>) ((List<?>) added.arguments).get(0);
    assertEquals(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, ((Map<?, ?>) addedDevices.get(1)).get("type"));
    assertEquals("onAudioDevicesRemoved", dart.sentToDart.get(1).getValue().method);

    List<String> changes = new ArrayList<>();
    AudioCapabilitiesReceiver receiver = new AudioCapabilitiesReceiver(app, new PlaybackAttributes(), speaker, () -> changes.add("changed"));
    // Listener kind 2 tells the capabilities receiver about removals. Removing the routed device
    // clears routedDevice and fires the change callback exactly once.
    new AudioDeviceListener(receiver, 2).onAudioDevicesRemoved(new AudioDeviceInfo[] {speaker});
    assertNull(receiver.routedDevice);
    assertEquals(1, changes.size());

    shadowAudio.setAvailableCommunicationDevices(List.of(speaker));
    audioManager.setCommunicationDevice(speaker);
    CommunicationDeviceScanner scanner = new CommunicationDeviceScanner(audioManager);
    // The change makes the scanner read the communication devices and the current device again
    // from the audio manager.
    new CommDeviceListener(scanner, 1).onCommunicationDeviceChanged(speaker);
    assertEquals(List.of(speaker), scanner.devices);
    assertEquals(speaker, scanner.current);
  }
}
