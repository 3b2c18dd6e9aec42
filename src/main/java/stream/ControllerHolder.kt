package stream

import app.camera.CallbackAdapter
import io.flutter.plugin.common.EventChannel
import java.util.concurrent.ConcurrentLinkedQueue

/** Holds the controller of an event stream to the Dart side. */
class ControllerHolder(@JvmField val controller: Controller) {
    /** Queues the stream's events until a listener takes them. */
    class Controller {
        /** The listener: an adapter around the event sink of the Dart side; null when none listens. */
        @Volatile
        @JvmField
        var listener: CallbackAdapter? = null

        @JvmField
        val events = ConcurrentLinkedQueue<Any>()

        /** Delivers the queued events, in order, to the listener's sink; they wait while none listens. */
        fun drain() {
            val sink = listener?.target as EventChannel.EventSink? ?: return
            while (true) {
                sink.success(events.poll() ?: return)
            }
        }
    }
}
