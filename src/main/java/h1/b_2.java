package h1;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;

import java.util.Arrays;

/** Audio output capabilities: the encodings and the channel count the output supports. */
public final class b_2 {
  public final int[] encodings;
  public final int maxChannelCount;

  public b_2(int[] encodings, int maxChannelCount) {
    this.encodings = encodings;
    this.maxChannelCount = maxChannelCount;
  }

  /** Capabilities of the routed device; 16-bit PCM stereo when no device is routed. */
  public static b_2 b(Context context, Y0.d_2 attributes, AudioDeviceInfo routedDevice) {
    if (routedDevice == null || routedDevice.getEncodings().length == 0) {
      return new b_2(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
    }
    int maxChannelCount = 2;
    for (int count : routedDevice.getChannelCounts()) maxChannelCount = Math.max(maxChannelCount, count);
    return new b_2(routedDevice.getEncodings(), maxChannelCount);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof b_2
        && Arrays.equals(encodings, ((b_2) other).encodings)
        && maxChannelCount == ((b_2) other).maxChannelCount;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(encodings) * 31 + maxChannelCount;
  }
}
