package app.camera

import core.ImageCaptureUseCase
import core.PreviewUseCase
import core.ResolutionInput
import core.UseCase
import core.VideoCaptureUseCase
import feature.FeatureSpec
import feature.FeatureSpec.FeatureType
import featuregroup.FeatureSet
import featuretype.TypedFeatureSpec
import info.CameraCapabilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resolution.ResolutionFailure
import resolution.ResolutionSuccess

@RunWith(RobolectricTestRunner::class)
class FeatureGroupResolutionTest {
    private val hdr = FeatureSpec(FeatureType.DYNAMIC_RANGE, "HDR10")
    private val hlg = FeatureSpec(FeatureType.DYNAMIC_RANGE, "HLG")
    private val fps60 = FeatureSpec(FeatureType.FPS_RANGE, 60)
    private val jpegR = FeatureSpec(FeatureType.IMAGE_FORMAT, "JPEG_R")
    private val imageCapture = object : ImageCaptureUseCase() {
        override fun currentValue() = 0
        override fun update() {}
    }
    private val sharedStream = UseCase(listOf(PreviewUseCase(), VideoCaptureUseCase()))

    private fun resolve(capabilities: CameraCapabilities, required: Set<Any?>, optional: List<Any?>, useCases: List<UseCase>) =
        CallbackAdapter(capabilities, 0).resolveFeatureCombinations(ResolutionInput(required, useCases), ArrayList(optional), 0, emptyList())

    @Test
    fun resolveKeepsTheEarliestOptionalFeaturesThatBind() {
        val all = setOf<Any?>(hdr, hlg, fps60, jpegR)
        val useCases = listOf(PreviewUseCase(), imageCapture)
        // {hdr, fps60} cannot be bound together: {hdr} is tried next, before {fps60}.
        val noPair = CameraCapabilities(all, listOf(setOf(hdr, fps60)))
        assertEquals(ResolutionSuccess(FeatureSet(setOf(hdr))), resolve(noPair, emptySet(), listOf(hdr, fps60), useCases))
        // Unsupported hdr: {fps60} binds without it; the required jpegR stays in every try.
        val noHdr = CameraCapabilities(setOf(fps60, jpegR))
        assertEquals(ResolutionSuccess(FeatureSet(setOf(jpegR, fps60))), resolve(noHdr, setOf(jpegR), listOf(hdr, fps60), useCases))
        // Two features of one type never bind together.
        assertEquals(ResolutionSuccess(FeatureSet(setOf(hdr))), resolve(CameraCapabilities(all), setOf(hdr), listOf(hlg), useCases))
    }

    @Test
    fun resolveFailsOnUnsupportedOrUnbindableRequiredFeatures() {
        val all = CameraCapabilities(setOf(hdr, fps60, jpegR), listOf(setOf(hdr, fps60)))
        val preview = listOf(PreviewUseCase())
        assertEquals(ResolutionFailure, resolve(CameraCapabilities(setOf(fps60)), setOf(hdr), listOf(fps60), preview))
        // ConfigurationException: the required pair cannot be bound together.
        assertEquals(ResolutionFailure, resolve(all, setOf(hdr, fps60), emptyList(), preview))
        // IllegalArgumentException: jpegR needs an image capture use case.
        assertEquals(ResolutionFailure, resolve(all, setOf(jpegR), emptyList(), preview))
        assertEquals(ResolutionSuccess(FeatureSet(setOf(jpegR))), resolve(all, setOf(jpegR), emptyList(), listOf(imageCapture)))
        // Any other exception reaches the caller.
        val stabilization = TypedFeatureSpec(FeatureType.STABILIZATION, "ON")
        assertThrows(NullPointerException::class.java) {
            resolve(CameraCapabilities(setOf(stabilization)), setOf(stabilization), emptyList(), preview)
        }
    }

    @Test
    fun checkFeatureGroupNamesTheMissingUseCases() {
        fun message(feature: FeatureSpec, vararg useCases: UseCase) =
            CallbackAdapter.checkFeatureGroup(feature, useCases.toList())?.requiredUseCases
        assertEquals("PREVIEW or VIDEO_CAPTURE", message(hdr, imageCapture, VideoCaptureUseCase()))
        assertEquals(null, message(hdr, PreviewUseCase()))
        assertEquals(null, message(hdr, sharedStream))
        assertEquals("PREVIEW or VIDEO_CAPTURE or IMAGE_ANALYSIS", message(fps60, imageCapture))
        assertEquals(null, message(fps60, VideoCaptureUseCase()))
        assertEquals("IMAGE_CAPTURE", message(jpegR, PreviewUseCase()))
        assertEquals(null, message(jpegR, imageCapture))
        val videoStabilization = FeatureSpec(FeatureType.VIDEO_STABILIZATION, true)
        assertEquals("VIDEO_CAPTURE", message(videoStabilization, VideoCaptureUseCase()))
        assertEquals(null, message(videoStabilization, sharedStream))
        val stabilization = TypedFeatureSpec(FeatureType.STABILIZATION, "ON")
        assertThrows(NullPointerException::class.java) { message(stabilization, sharedStream) }
    }
}
