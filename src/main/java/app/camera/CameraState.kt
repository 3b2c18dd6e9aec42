package app.camera

/** Where the creation of a camera stands. */
enum class CameraState { PENDING, CREATING, CREATED }
