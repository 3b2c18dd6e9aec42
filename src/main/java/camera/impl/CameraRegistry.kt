package camera.impl

import app.concurrent.Completer

/** The cameras in use; its deinit completes deinitCompleter, which is set under lock. */
class CameraRegistry {
    val lock = Any()
    var deinitCompleter: Completer? = null
}
