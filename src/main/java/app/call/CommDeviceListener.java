package app.call;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import audio.CommunicationDeviceScanner;

public final class CommDeviceListener
    implements AudioManager.OnCommunicationDeviceChangedListener {
  public final int kind;
  public final Object target;

  public CommDeviceListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onCommunicationDeviceChanged(AudioDeviceInfo device) {
    // Kind 0 expects an AudioDeviceChannel target, and any other kind expects a
    // CommunicationDeviceScanner, so the constructor arguments must agree.
    switch (kind) {
      case 0:
        ((AudioDeviceChannel) target).notifyRouteChanged();
        break;
      default:
        {
          CommunicationDeviceScanner owner = (CommunicationDeviceScanner) target;
          owner.refresh();
          break;
        }
    }
  }
}
