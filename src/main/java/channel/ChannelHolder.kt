package channel

import io.flutter.plugin.common.MethodChannel

/** Holds the channel on which its owner tells the Dart side about updates. */
class ChannelHolder(@JvmField val channel: Channel) {
    /** A method channel to the Dart side. */
    class Channel(private val methodChannel: MethodChannel) {
        /**
         * Invokes the method on the Dart side; the reply, if given, gets the answer. The owner and
         * the flags are part of the call shape and do not change what is sent.
         */
        fun invokeMethod(owner: Any?, method: String, arguments: Any?, reply: MethodChannel.Result?, flags: Int) {
            methodChannel.invokeMethod(method, arguments, reply)
        }
    }
}
