package camera.impl

import app.concurrent.Completer
import fetch.Fetcher

/** Work run later on an executor; kind 2 fetches and completes the completer with the outcome. */
class DeferredRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val completer = second as Completer
                try {
                    completer.set((first as Fetcher).fetch())
                } catch (e: Exception) {
                    completer.setException(e)
                }
            }
        }
    }
}
