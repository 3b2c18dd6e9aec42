package reply

/** A reply the Dart side waits for; the callback gets its result. */
class PendingResult(@JvmField val callback: (Result<Any?>) -> Unit)
