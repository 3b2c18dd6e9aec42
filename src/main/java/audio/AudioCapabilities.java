/*
 * An audio output's encodings and highest channel count, taken from the routed device or a 16-bit
 * PCM stereo default. Compared by value, so a receiver can skip repeats.
 */
package audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;

import java.util.Arrays;

/** Audio output capabilities: the encodings and the channel count the output supports. */
public final class AudioCapabilities {
  public final int[] encodings;
  public final int maxChannelCount;

  public AudioCapabilities(int[] encodings, int maxChannelCount) {
    this.encodings = encodings;
    this.maxChannelCount = maxChannelCount;
  }

  /** Capabilities of the routed device; 16-bit PCM stereo when no device is routed. */
  public static AudioCapabilities getCapabilities(
      Context context, PlaybackAttributes attributes, AudioDeviceInfo routedDevice) {
    // A device that reports no encodings is treated like no device, so the default applies.
    if (routedDevice == null || routedDevice.getEncodings().length == 0) {
      return new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
    }
    // Starting at 2 keeps stereo as the floor: channel counts {1} still give 2, while {2, 6} give
    // 6.
    int maxChannelCount = 2;
    for (int count : routedDevice.getChannelCounts()) maxChannelCount = Math.max(maxChannelCount, count);
    return new AudioCapabilities(routedDevice.getEncodings(), maxChannelCount);
  }

  @Override
  public boolean equals(Object other) {
    // Arrays.equals compares the encodings element by element, so equal contents match even in
    // separate arrays.
    return other instanceof AudioCapabilities
        && Arrays.equals(encodings, ((AudioCapabilities) other).encodings)
        && maxChannelCount == ((AudioCapabilities) other).maxChannelCount;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(encodings) * 31 + maxChannelCount;
  }
}
