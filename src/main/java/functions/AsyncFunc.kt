package functions

import com.google.common.util.concurrent.ListenableFuture

/** Turns an input into a future of its result. */
interface AsyncFunc {
    fun apply(input: Any?): ListenableFuture<*>
}
