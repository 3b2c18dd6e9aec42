package update

/** Tells the Dart side that new content is ready. */
interface UpdateCallback {
    fun sendUpdate()
}
