package usecase

import core.PreviewUseCase
import core.UseCase
import core.VideoCaptureUseCase

/** Checks on use cases for feature groups. */
object UseCaseChecks {
    /** Whether the use case shares its stream with a preview or a video capture. */
    @JvmStatic
    fun supportsFeature(useCase: UseCase): Boolean =
        useCase.children.any { it is PreviewUseCase || it is VideoCaptureUseCase }
}
