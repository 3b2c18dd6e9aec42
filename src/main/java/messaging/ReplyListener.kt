package messaging

/** Told of the answer to a message sent. */
interface ReplyListener {
    fun handleReply(response: Any?)
}
