package app.call;

import kotlin.jvm.internal.Intrinsics;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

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
    // Kind 0 expects an AudioDeviceChannel target, and any other kind expects a b4.c_2, so the
    // constructor arguments must agree.
    switch (kind) {
      case 0:
        ((AudioDeviceChannel) target).notifyRouteChanged();
        break;
      default:
        {
          b4.c_2 owner = (b4.c_2) target;
          Intrinsics.checkNotNullParameter(owner, "this$0");
          owner.c();
          break;
        }
    }
  }
}
