package core

/** A video capture use case. */
open class VideoCaptureUseCase : UseCase()
