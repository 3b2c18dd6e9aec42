package app.camera

/** Starts the asynchronous work for an input and returns its future. */
fun interface FutureSource {
    fun createFuture(input: Any?): Any?
}
