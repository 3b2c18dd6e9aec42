package app.call;

import kotlin.jvm.internal.Intrinsics;

import A.g1_2;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import b1.M_2;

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
    // and any other kind expects a B3.f_2 target.
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(addedDevices, "addedDevices");
        ((AudioDeviceChannel) target).notifyRouteChanged();
        return;
      case 1:
        {
          ArrayList arrayList = new ArrayList();
          // Converted entries keep the order of the platform array.
          for (AudioDeviceInfo addedDevice : addedDevices) {
            arrayList.add(U3.d_2.b(addedDevice));
          }
          ((g1_2) target).k("onAudioDevicesAdded", new Object[] {arrayList});
          return;
        }
      default:
        B3.f_2 receiver = (B3.f_2) target;
        receiver.a(
            h1.b_2.b((Context) receiver.c, (Y0.d_2) receiver.x, (AudioDeviceInfo) receiver.w));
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
          ArrayList arrayList = new ArrayList();
          for (AudioDeviceInfo removedDevice : removedDevices) {
            arrayList.add(U3.d_2.b(removedDevice));
          }
          ((g1_2) target).k("onAudioDevicesRemoved", new Object[] {arrayList});
          return;
        }
      default:
        B3.f_2 receiver = (B3.f_2) target;
        // When receiver.w is among the removed devices, it is set to null before the result is
        // rebuilt, so the rebuild never sees it.
        if (M_2.m(removedDevices, (AudioDeviceInfo) receiver.w)) {
          receiver.w = null;
        }
        receiver.a(
            h1.b_2.b((Context) receiver.c, (Y0.d_2) receiver.x, (AudioDeviceInfo) receiver.w));
        return;
    }
  }
}
