package camera.core

/** Told about the updates of whatever it is set on. */
interface UpdateCallback
