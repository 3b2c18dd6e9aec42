package sessions

import android.os.Handler
import session.SessionConfig

object SessionLauncher {
    /** Opens the session on the handler's thread; without a config there is nothing to open. */
    @JvmStatic
    fun start(timeout: Long, sessionConfig: SessionConfig?, handler: Handler) {
        if (sessionConfig != null) handler.post { sessionConfig.open(timeout) }
    }
}
