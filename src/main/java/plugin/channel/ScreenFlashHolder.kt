package plugin.channel

/** Holds the listener told when the screen flash is applied; completeApply tells it once. */
class ScreenFlashHolder {
    val lock = Any()
    var pendingListener: Runnable? = null

    fun completeApply() {
        synchronized(lock) {
            pendingListener?.run()
            pendingListener = null
        }
    }
}
