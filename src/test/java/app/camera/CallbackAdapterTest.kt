/*
 * Exercises CallbackAdapter, one class whose constructor argument and integer kind select the role
 * it takes. Those roles include replying to or closing things from future callbacks, cleaning up
 * surfaces, forwarding audio sinks, flows, channel updates and event streams, collecting records
 * and lens facings, pruning listeners, applying pending values, stepping a creation state and
 * resolving camera feature combinations. Each test builds adapters around small targets, then
 * reads the target's state or the replies it recorded. The shared fields hold feature specs and an
 * image capture use case whose updates are logged.
 */
package app.camera

import android.graphics.SurfaceTexture
import android.util.Size
import android.view.Surface
import app.camerax.core.*
import channel.ChannelHolder
import com.cloudwebrtc.webrtc.audio.LocalAudioTrack
import core.*
import feature.FeatureSpec
import feature.FeatureSpec.FeatureType
import featuregroup.FeatureSet
import featuretype.TypedFeatureSpec
import info.CameraCapabilities
import io.flutter.plugin.common.*
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.AudioTrackSink
import record.IdRecord
import registry.ListenerRegistry
import reply.PendingResult
import resolution.*
import state.StateHolder
import stream.ControllerHolder

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    private val hdr = FeatureSpec(FeatureType.DYNAMIC_RANGE, "HDR10")
    private val fps60 = FeatureSpec(FeatureType.FPS_RANGE, 60)
    private val jpegR = FeatureSpec(FeatureType.IMAGE_FORMAT, "JPEG_R")
    private val stabilization = TypedFeatureSpec(FeatureType.STABILIZATION, "ON")
    /**
     * Records each value update writes, so a test can count how often a pending value was applied.
     */
    private val updates = ArrayList<Int>()
    /**
     * currentValue starts at 1 and update always moves it to 2.
     */
    private val imageCapture = object : ImageCaptureUseCase() {
        var current = 1
        override fun currentValue() = current
        override fun update() { current = 2; updates.add(current) }
    }

    /**
     * Default capabilities support hdr, fps60 and jpegR and list {hdr, fps60} as the combination
     * the first resolution test expects to fail to bind. Every resolution binds a preview use case
     * next to the given one, and the optional list is passed as a fresh ArrayList.
     */
    private fun resolve(required: Set<Any?>, optional: List<Any?>, useCase: UseCase = imageCapture,
        capabilities: CameraCapabilities = CameraCapabilities(setOf(hdr, fps60, jpegR), listOf(setOf(hdr, fps60)))) =
        CallbackAdapter(capabilities, 0).resolveFeatureCombinations(
            ResolutionInput(required, listOf(PreviewUseCase(), useCase)), ArrayList(optional), 0, emptyList())

    private fun success(vararg features: Any?) = ResolutionSuccess(FeatureSet(setOf(*features)))

    @Test
    fun futureCallbacksReplyCloseOrRunTheirTask() {
        // Each reply is recorded as a Kotlin Result, and the check below flattens failures to
        // their exception and successes to their value.
        val replies = ArrayList<Result<Any?>>()
        fun adapter(kind: Int) = CallbackAdapter(PendingResult { replies.add(it) }, kind)
        val capture = CaptureResult()
        val error = IllegalStateException("no camera")
        val closedCamera = CameraAccessException("closed")
        // Kind 1 answers null whatever value it gets, kind 4 passes the capture result on, and
        // kind 6 widens the integer 7 to 7L.
        adapter(1).onSuccess("ignored")
        adapter(4).onSuccess(capture)
        adapter(6).onSuccess(7)
        // Kind 2 passes the failure on unchanged.
        adapter(2).onFailure(error)
        // Only kinds 3, 4 and 6 answer a CameraAccessException as success.
        adapter(4).onFailure(closedCamera)
        // Kind 3 still fails on other exceptions, and kind 5 fails even on a camera access error.
        adapter(3).onFailure(error)
        adapter(5).onFailure(closedCamera)
        assertEquals(listOf(null, capture, 7L, error, null, error, closedCamera),
            replies.map { it.exceptionOrNull() ?: it.getOrThrow() })

        val closed = ArrayList<String>()
        // The recorder adapter (kind 20) closes its recorder once across a success and a failure;
        // kind 21 closes the session on failure and kind 9 runs its task on success.
        val recorder = CallbackAdapter(Recorder { closed.add("recorder") }, 20)
        recorder.onSuccess(null)
        recorder.onFailure(error)
        CallbackAdapter(Session { closed.add("session") }, 21).onFailure(error)
        CallbackAdapter(task.Task { closed.add("task") }, 9).onSuccess(null)
        assertEquals(listOf("recorder", "session", "task"), closed)
    }

    @Test
    fun surfaceCleanupAudioTrackCollectSendUpdateAndEventStream() {
        val events = ArrayList<Any?>()
        // Format 34, plus a callback that records what the request reports back, which appears
        // below as the trailing null.
        val request = SurfaceRequest(Size(1920, 1080), 34) { events += it }
        val surface = Surface(SurfaceTexture(0))
        request.provideSurface(surface, Runnable::run) { events += (it as SurfaceResult).run { resultCode to surface } }
        // Cleanup through kind 8 finishes the request: the surface result reports successful use,
        // then the request's own callback receives null.
        CallbackAdapter(request, 8).onSurfaceCleanup()
        assertEquals(listOf(SurfaceResult.RESULT_SURFACE_USED_SUCCESSFULLY to surface, null), events)

        val track = LocalAudioTrack("track-1")
        val audio = CallbackAdapter(track, 0)
        val sink = AudioTrackSink { _, _, _, _, _, _ -> }
        // Adding and removing a sink goes straight to the wrapped track; id() reads the track id,
        // and an adapter built only from kind 29 reports an empty id.
        audio.addAudioSink(sink)
        val added = track.sinks.toList()
        audio.removeAudioSink(sink)
        assertEquals(listOf(listOf(sink), emptyList<AudioTrackSink>(), "track-1", ""),
            listOf(added, track.sinks, audio.id(), CallbackAdapter(29).id()))

        // A flow-backed adapter is itself a flow that re-emits the wrapped values in order.
        assertEquals(listOf(1, "two"), runBlocking { CallbackAdapter(flowOf(1, "two"), 0).toList() })

        val messenger = BinaryMessenger()
        // sendUpdate invokes update on the holder's channel, so exactly one message is recorded
        // under texture/7.
        CallbackAdapter(ChannelHolder(ChannelHolder.Channel(MethodChannel(messenger, "texture/7"))), 0).sendUpdate()
        assertEquals("texture/7" to "update", messenger.sentToDart.single().run { key to value.method })

        // The event stream drains to the current listener only.
        val controller = ControllerHolder.Controller()
        val adapter = CallbackAdapter(ControllerHolder(controller), 0)
        events.clear()
        fun listener(name: String) = object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(name to event) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        }
        // queued waits until the first listener arrives; later comes while no one listens, so the
        // drain keeps it for the second listener.
        controller.events.add("queued")
        adapter.onListen(null, listener("first"))
        adapter.onCancel(null)
        controller.events.add("later")
        controller.drain()
        adapter.onListen(null, listener("second"))
        assertEquals(listOf("first" to "queued", "second" to "later"), events)
    }

    @Test
    fun firstRecordWinsLensFacingMinusOneRejectedActiveListenersKeptPendingValueOnce() {
        val records = CallbackAdapter(14)
        val first = IdRecord(longArrayOf(5, 6))
        val second = IdRecord(longArrayOf(2))
        // Records are keyed by their first id: the empty record is skipped and the later record
        // starting with 5 does not replace the first, leaving two entries in insertion order.
        for (ids in listOf(first, IdRecord(longArrayOf()), IdRecord(longArrayOf(5)), second)) records.addRecord(ids)
        assertEquals(listOf(5L to first, 2L to second), (records.target as Map<*, *>).toList())

        val facings = CallbackAdapter(19)
        facings.addLensFacing(1)
        // -1 is rejected with an IllegalArgumentException and is not added, so the set keeps only
        // facing 1.
        val error = assertThrows(IllegalArgumentException::class.java) { facings.addLensFacing(-1) }
        assertEquals(listOf("The specified lens facing is invalid.", 1),
            listOf(error.message) + (facings.target as Set<*>).map { (it as info.LensFacingCapability).lensFacing })

        val registry = ListenerRegistry()
        val active = ListenerEntry(true)
        registry.listeners.addAll(listOf(active, ListenerEntry(false)))
        // Listeners are passed to removeListener from a copy because removal changes the list;
        // only the inactive entry is removed.
        registry.listeners.toList().forEach { CallbackAdapter(registry, 0).removeListener(it) }
        assertEquals(listOf(active), registry.listeners)

        val adapter = CallbackAdapter(imageCapture, 0)
        imageCapture.pendingValue.set(2)
        // With current 1 and pending 2 the first check calls update once and clears the pending
        // value, and the second finds nothing pending. Setting 2 again equals the current value,
        // so the third check clears it without a second update.
        repeat(2) { adapter.checkPendingResult() }
        imageCapture.pendingValue.set(2)
        adapter.checkPendingResult()
        assertEquals(listOf(listOf(2), null), listOf(updates, imageCapture.pendingValue.get()))

        // PENDING, then CREATING, then CREATED; either step out of order throws.
        val creation = CallbackAdapter(ConcurrentSequencer())
        val state = creation.target as StateHolder
        assertThrows(NullPointerException::class.java) { creation.markCreated() }
        state.state = CameraState.PENDING
        runBlocking { creation.awaitCreating() }
        assertEquals(CameraState.CREATING, state.state)
        creation.markCreated()
        assertEquals(CameraState.CREATED, state.state)
        assertThrows(NullPointerException::class.java) { runBlocking { creation.awaitCreating() } }
    }

    @Test
    fun resolveFeatureCombinationsAndCheckFeatureGroup() {
        // {hdr, fps60} is unbindable: {hdr} is tried next, before {fps60}.
        assertEquals(success(hdr), resolve(emptySet(), listOf(hdr, fps60)))
        // Unsupported hdr: {fps60} binds without it; required jpegR stays in every try.
        assertEquals(success(jpegR, fps60), resolve(setOf(jpegR), listOf(hdr, fps60), capabilities = CameraCapabilities(setOf(fps60, jpegR))))

        // Required features unsupported, unbindable or without their use case fail.
        assertEquals(List(3) { ResolutionFailure }, listOf(resolve(setOf(hdr), listOf(fps60), capabilities = CameraCapabilities(setOf(fps60))),
            resolve(setOf(hdr, fps60), emptyList()), resolve(setOf(jpegR), emptyList(), PreviewUseCase())))
        // Any other exception reaches the caller.
        assertThrows(NullPointerException::class.java) {
            resolve(setOf(stabilization), emptyList(), capabilities = CameraCapabilities(setOf(stabilization)))
        }

        // checkFeatureGroup names the missing use cases.
        val sharedStream = UseCase(listOf(PreviewUseCase(), VideoCaptureUseCase()))
        // A boolean video stabilization spec, checked below alongside hdr, fps60 and jpegR.
        val videoStabilization = FeatureSpec(FeatureType.VIDEO_STABILIZATION, true)
        // Returns the required use case text, or null when the given use cases satisfy the
        // feature; a UseCase built from a list counts as each of its members.
        fun message(feature: FeatureSpec, vararg useCases: UseCase) =
            CallbackAdapter.checkFeatureGroup(feature, useCases.toList())?.requiredUseCases
        // hdr needs preview or video capture, fps60 also accepts image analysis, jpegR needs image
        // capture, and video stabilization needs video capture, so a group holding only a preview
        // fails it.
        assertEquals(listOf("PREVIEW or VIDEO_CAPTURE", null, null, "PREVIEW or VIDEO_CAPTURE or IMAGE_ANALYSIS", null,
            "IMAGE_CAPTURE", null, null, "VIDEO_CAPTURE"), listOf(message(hdr, imageCapture),
            message(hdr, VideoCaptureUseCase()), message(hdr, sharedStream), message(fps60, imageCapture),
            message(fps60, VideoCaptureUseCase()), message(jpegR, PreviewUseCase()), message(videoStabilization, VideoCaptureUseCase()),
            message(videoStabilization, sharedStream), message(videoStabilization, UseCase(listOf(PreviewUseCase())))))
        // The typed stabilization spec makes checkFeatureGroup throw a NullPointerException.
        assertThrows(NullPointerException::class.java) { message(stabilization, sharedStream) }
    }
}
