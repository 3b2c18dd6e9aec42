package session

/** Describes a session and opens it, waiting at most timeout milliseconds. */
fun interface SessionConfig {
    fun open(timeout: Long)
}
