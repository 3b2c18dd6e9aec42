package capture

import camera.core.ImageFrame
import imagecapture.RequestFailure

/** Takes the images of the capture request in progress, or its failure. */
interface CaptureHandler {
    val currentRequest: Any?
    fun onImage(image: ImageFrame)
    fun onRequestFailed(failure: RequestFailure)
}
