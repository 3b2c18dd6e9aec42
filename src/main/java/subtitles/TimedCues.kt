package subtitles

/** Cue texts shown from startTime for duration (microseconds). */
class TimedCues(val cues: List<String>, val startTime: Long, val duration: Long) {
    val endTime: Long get() = startTime + duration
}
