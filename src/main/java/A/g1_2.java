package A;

import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;

/** Audio-session manager: forwards platform audio callbacks to its Dart channel. */
public final class g1_2 {
  public final MethodChannel channel;

  public g1_2(MethodChannel channel) {
    this.channel = channel;
  }

  /** Invokes `method` on the Dart side with the arguments as a list. */
  public void k(String method, Object... args) {
    channel.invokeMethod(method, Arrays.asList(args));
  }
}
