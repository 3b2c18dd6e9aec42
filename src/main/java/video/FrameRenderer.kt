package video

import camera.core.UpdateCallback

/** Renders video frames; updateCallback is told about each update. */
class FrameRenderer {
    var updateCallback: UpdateCallback? = null
}
