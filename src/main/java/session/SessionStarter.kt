package session

/** Starts a session described by sessionConfig. */
interface SessionStarter {
    fun startSession(timeout: Long, sessionConfig: SessionConfig?)
}
