package app.call;

import kotlin.jvm.internal.Intrinsics;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import audio.AudioCapabilities;
import audio.AudioCapabilitiesReceiver;
import audio.AudioDeviceEncoder;
import audio.AudioSessionManager;

import app.collections.ArrayUtil;

import java.util.ArrayList;

/** Device callback; `kind` selects which kind of target receives the device changes. */
public final class AudioDeviceListener extends AudioDeviceCallback {
  public final int kind;
  public final Object target;

  public AudioDeviceListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
    // Kind 0 only refreshes the route, kind 1 forwards the converted list under the callback name,
    // and any other kind expects an AudioCapabilitiesReceiver target.
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(addedDevices, "addedDevices");
        ((AudioDeviceChannel) target).notifyRouteChanged();
        return;
      case 1:
        {
          ArrayList encodedDevices = new ArrayList();
          // Converted entries keep the order of the platform array.
          for (AudioDeviceInfo addedDevice : addedDevices) {
            encodedDevices.add(AudioDeviceEncoder.toMap(addedDevice));
          }
          ((AudioSessionManager) target)
              .invokeMethod("onAudioDevicesAdded", new Object[] {encodedDevices});
          return;
        }
      default:
        AudioCapabilitiesReceiver receiver = (AudioCapabilitiesReceiver) target;
        receiver.onCapabilitiesChanged(
            AudioCapabilities.getCapabilities(
                receiver.context, receiver.attributes, receiver.routedDevice));
        return;
    }
  }

  @Override
  public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    // Each kind handles removals the same way it handles additions, except for the extra step in
    // the default branch.
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(removedDevices, "removedDevices");
        ((AudioDeviceChannel) target).notifyRouteChanged();
        return;
      case 1:
        {
          ArrayList encodedDevices = new ArrayList();
          for (AudioDeviceInfo removedDevice : removedDevices) {
            encodedDevices.add(AudioDeviceEncoder.toMap(removedDevice));
          }
          ((AudioSessionManager) target)
              .invokeMethod("onAudioDevicesRemoved", new Object[] {encodedDevices});
          return;
        }
      default:
        AudioCapabilitiesReceiver receiver = (AudioCapabilitiesReceiver) target;
        // When receiver.routedDevice is among the removed devices, it is set to null before the
        // result is rebuilt, so the rebuild never sees it.
        if (ArrayUtil.contains(removedDevices, receiver.routedDevice)) {
          receiver.routedDevice = null;
        }
        receiver.onCapabilitiesChanged(
            AudioCapabilities.getCapabilities(
                receiver.context, receiver.attributes, receiver.routedDevice));
        return;
    }
  }
}
