package camera.impl

import camera.core.ImageFrame

/** Hands out the images a camera produced; throws IllegalStateException when none can be taken. */
interface ImageReaderSource {
    fun acquireLatestImage(): ImageFrame?
}
