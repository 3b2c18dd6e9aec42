package core

import java.util.concurrent.atomic.AtomicReference

/**
 * An image capture use case whose state version changes from other threads: the new version is
 * posted to pendingValue and applied by update() on the camera thread.
 */
abstract class ImageCaptureUseCase : UseCase() {
    @JvmField
    val pendingValue = AtomicReference<Any?>()

    /** The state version the use case is set up for. */
    abstract fun currentValue(): Int

    /** Sets the use case up again for its latest state. */
    abstract fun update()
}
