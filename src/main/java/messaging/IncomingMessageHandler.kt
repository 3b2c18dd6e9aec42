package messaging

/** Handles a message that arrives on a channel and answers it through reply. */
interface IncomingMessageHandler {
    fun onMessage(message: Any?, reply: Reply)
}
