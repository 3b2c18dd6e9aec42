/*
 * Wraps a value or an error in a Kotlin Result and passes it to the pending reply's callback.
 */
package reply

/** Answers pending replies. */
object Replies {
    @JvmStatic
    fun sendSuccess(value: Any?, pending: PendingResult) {
        pending.callback(Result.success(value))
    }

    @JvmStatic
    fun sendError(pending: PendingResult, error: Throwable) {
        pending.callback(Result.failure(error))
    }
}
