package imagecapture

import app.camerax.core.CaptureException

/** A capture request that failed, and why. */
class RequestFailure(val requestId: Int, val error: CaptureException)
