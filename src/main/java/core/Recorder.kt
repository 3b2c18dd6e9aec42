package core

/** Records video; closed when starting the recording failed. */
fun interface Recorder {
    fun close()
}
