package audio

import org.webrtc.AudioTrackSink

/** A local audio track that audio sinks can be attached to. */
interface AudioTrackHandler {
    fun id(): String

    fun addAudioSink(sink: AudioTrackSink?)

    fun removeAudioSink(sink: AudioTrackSink?)
}
