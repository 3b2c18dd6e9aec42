package audio;

import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;

/** Audio-session manager: forwards platform audio callbacks to its Dart channel. */
public final class AudioSessionManager {
  public final MethodChannel channel;

  public AudioSessionManager(MethodChannel channel) {
    this.channel = channel;
  }

  /** Invokes `method` on the Dart side with the arguments as a list. */
  public void invokeMethod(String method, Object... args) {
    channel.invokeMethod(method, Arrays.asList(args));
  }
}
