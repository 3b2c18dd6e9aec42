package core

/** The camera could not be reached, for example because it was closed or disconnected. */
class CameraAccessException(message: String) : Exception(message)
