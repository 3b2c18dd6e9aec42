package subtitles

/** Encoded cues, and the time from which they show. */
class EncodedSample(val startTime: Long, val data: ByteArray)
