// Stand-in for a Flutter WebRTC plugin's LocalAudioTrack (not served by any registry): a local
// track id and the sinks that receive its audio.
package com.cloudwebrtc.webrtc.audio;

import java.util.ArrayList;
import java.util.List;
import org.webrtc.AudioTrackSink;

public class LocalAudioTrack {
  private final String id;
  public final List<AudioTrackSink> sinks = new ArrayList<>();

  public LocalAudioTrack(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }

  public void addSink(AudioTrackSink sink) {
    sinks.add(sink);
  }

  public void removeSink(AudioTrackSink sink) {
    sinks.remove(sink);
  }
}
