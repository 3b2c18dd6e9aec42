package usecase

import core.UseCase
import core.VideoCaptureUseCase

/** Checks on use cases for feature groups. */
object UseCaseChecks {
    /** Whether the use case is a video capture, or shares its stream with one. */
    @JvmStatic
    fun supportsFeature(useCase: UseCase): Boolean =
        useCase is VideoCaptureUseCase || useCase.children.any { it is VideoCaptureUseCase }
}
