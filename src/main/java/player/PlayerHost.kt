package player

import android.os.Handler

/** A player whose sessions start on the thread of sessionHandle. */
class PlayerHost(val sessionHandle: Handler)
