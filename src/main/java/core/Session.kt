package core

/** A capture session; closed when opening it failed. */
fun interface Session {
    fun close()
}
