package B3;

import android.content.Context;
import android.media.AudioDeviceInfo;

import h1.b_2;

/** Audio-capabilities receiver: keeps the current capabilities of the routed output. */
public final class f_2 {
  public final Context c;
  public final Y0.d_2 x;
  public AudioDeviceInfo w;
  public b_2 capabilities;
  public final Runnable listener;

  public f_2(Context context, Y0.d_2 attributes, AudioDeviceInfo routedDevice, Runnable listener) {
    this.c = context;
    this.x = attributes;
    this.w = routedDevice;
    this.listener = listener;
  }

  /** Takes new capabilities and tells the listener when they changed. */
  public void a(b_2 newCapabilities) {
    if (newCapabilities.equals(capabilities)) return;
    capabilities = newCapabilities;
    listener.run();
  }
}
