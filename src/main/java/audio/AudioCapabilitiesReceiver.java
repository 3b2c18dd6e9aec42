package audio;

import android.content.Context;
import android.media.AudioDeviceInfo;

/** Audio-capabilities receiver: keeps the current capabilities of the routed output. */
public final class AudioCapabilitiesReceiver {
  public final Context context;
  public final PlaybackAttributes attributes;
  public AudioDeviceInfo routedDevice;
  public AudioCapabilities capabilities;
  public final Runnable listener;

  public AudioCapabilitiesReceiver(
      Context context, PlaybackAttributes attributes, AudioDeviceInfo routedDevice, Runnable listener) {
    this.context = context;
    this.attributes = attributes;
    this.routedDevice = routedDevice;
    this.listener = listener;
  }

  /** Takes new capabilities and tells the listener when they changed. */
  public void onCapabilitiesChanged(AudioCapabilities newCapabilities) {
    if (newCapabilities.equals(capabilities)) return;
    capabilities = newCapabilities;
    listener.run();
  }
}
