package camera.impl

/** Told when the image reader has a new image. */
interface ImageAvailableListener {
    fun onImageAvailable(imageReader: ImageReaderSource)
}
