package registry

import app.camera.ListenerEntry

/** The registered listeners; the list is also the lock for changing it. */
class ListenerRegistry {
    @JvmField
    val listeners = ArrayList<ListenerEntry>()
}
