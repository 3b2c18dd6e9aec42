package video

import update.UpdateCallback

/** Renders video frames; updateCallback is told about each update. */
class FrameRenderer {
    var updateCallback: UpdateCallback? = null
}
