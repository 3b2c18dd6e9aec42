/*
 * Turns an audio device into a map for the Dart side: id, product name, address, source and sink
 * flags, and type.
 */
package audio;

import android.media.AudioDeviceInfo;

import java.util.HashMap;
import java.util.Map;

/** Encodes platform audio devices for the Dart side. */
public final class AudioDeviceEncoder {
  public static Map<String, Object> toMap(AudioDeviceInfo device) {
    Map<String, Object> map = new HashMap<>();
    map.put("id", device.getId());
    // String.valueOf makes a null product name the text "null".
    map.put("productName", String.valueOf(device.getProductName()));
    map.put("address", device.getAddress());
    map.put("isSource", device.isSource());
    map.put("isSink", device.isSink());
    map.put("type", device.getType());
    return map;
  }
}
