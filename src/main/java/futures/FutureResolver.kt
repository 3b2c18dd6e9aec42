package futures

import app.concurrent.Completer

/** Takes the completer of a new future and returns a label describing that future. */
interface FutureResolver {
    fun completeFuture(completer: Completer): Any
}
