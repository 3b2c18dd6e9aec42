package cues

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/** Encodes cues and their duration into the bytes of one sample. */
object CueEncoder {
    /** Layout: duration (long), cue count (int), then each cue's text (modified UTF-8). */
    @JvmStatic
    fun encode(duration: Long, cues: List<String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeLong(duration)
            out.writeInt(cues.size)
            for (cue in cues) out.writeUTF(cue)
        }
        return bytes.toByteArray()
    }
}
