package core

/** A preview use case. */
open class PreviewUseCase : UseCase()
