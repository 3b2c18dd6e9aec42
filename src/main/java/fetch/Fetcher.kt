package fetch

/** Fetches a value, possibly slowly, so it runs on an executor. */
fun interface Fetcher {
    fun fetch(): Any?
}
