package core

/** The outcome of a still capture, handed back to the caller as is. */
class CaptureResult
