package imagecapture

/** One image capture asked for. */
class CaptureRequest(val requestId: Int)
