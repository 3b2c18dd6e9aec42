package messaging

/** Sends the answer to a message back to the sender. */
interface Reply {
    fun send(reply: Any?)
}
