package app.camera

import android.graphics.SurfaceTexture
import android.util.Size
import android.view.Surface
import app.camerax.core.SurfaceRequest
import app.camerax.core.SurfaceResult
import channel.ChannelHolder
import com.cloudwebrtc.webrtc.audio.LocalAudioTrack
import core.CameraAccessException
import core.CaptureResult
import core.ImageCaptureUseCase
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.AudioTrackSink
import record.IdRecord
import registry.ListenerRegistry
import reply.PendingResult
import state.StateHolder
import stream.ControllerHolder

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    private val replies = ArrayList<Result<Any?>>()
    private fun pending() = PendingResult { replies.add(it) }

    @Test
    fun futureCallbacksReplyCloseOrRunTheirTask() {
        CallbackAdapter(pending(), 1).onSuccess("ignored")
        val capture = CaptureResult()
        CallbackAdapter(pending(), 4).onSuccess(capture)
        CallbackAdapter(pending(), 6).onSuccess(7)
        val error = IllegalStateException("no camera")
        CallbackAdapter(pending(), 2).onFailure(error)
        assertEquals(listOf(Result.success(null), Result.success(capture), Result.success(7L), Result.failure<Any?>(error)), replies)

        val closed = ArrayList<String>()
        CallbackAdapter(core.Recorder { closed.add("recorder") }, 20).onSuccess(null)
        CallbackAdapter(core.Recorder { closed.add("recorder") }, 20).onFailure(error)
        CallbackAdapter(core.Session { closed.add("session") }, 21).onFailure(error)
        CallbackAdapter(task.Task { closed.add("task") }, 9).onSuccess(null)
        assertEquals(listOf("recorder", "session", "task"), closed)
    }

    @Test
    fun cameraAccessExceptionIsAnsweredAsSuccessForKinds3To6Only() {
        val closedCamera = CameraAccessException("closed")
        for (kind in listOf(3, 4, 6)) CallbackAdapter(pending(), kind).onFailure(closedCamera)
        val other = RuntimeException("other")
        CallbackAdapter(pending(), 3).onFailure(other)
        CallbackAdapter(pending(), 5).onFailure(closedCamera)
        val nulls = List(3) { Result.success<Any?>(null) }
        assertEquals(nulls + Result.failure(other) + Result.failure(closedCamera), replies)
    }

    @Test
    fun surfaceCleanupUnbindsTheRequest() {
        val states = ArrayList<Any?>()
        val request = SurfaceRequest(Size(1920, 1080), 34) { states.add(it) }
        val surface = Surface(SurfaceTexture(0))
        val results = ArrayList<SurfaceResult>()
        request.provideSurface(surface, Runnable::run) { results.add(it as SurfaceResult) }
        CallbackAdapter(request, 8).onSurfaceCleanup()
        assertEquals(listOf(null), states)
        assertEquals(SurfaceResult.RESULT_SURFACE_USED_SUCCESSFULLY, results.single().resultCode)
        assertEquals(surface, results.single().surface)
    }

    @Test
    fun audioTrackHandlerServesTheTrack() {
        val track = LocalAudioTrack("track-1")
        val adapter = CallbackAdapter(track, 0)
        val sink = AudioTrackSink { _, _, _, _, _, _ -> }
        adapter.addAudioSink(sink)
        assertEquals(listOf(sink), track.sinks)
        adapter.removeAudioSink(sink)
        assertEquals("track-1" to emptyList<AudioTrackSink>(), adapter.id() to track.sinks)
        assertEquals("", CallbackAdapter(29).id())
    }

    @Test
    fun collectForwardsEveryValue() = runBlocking {
        assertEquals(listOf(1, "two", 3L), CallbackAdapter(flowOf(1, "two", 3L), 0).toList())
    }

    @Test
    fun eventStreamDrainsToTheCurrentListenerOnly() {
        val controller = ControllerHolder.Controller()
        val adapter = CallbackAdapter(ControllerHolder(controller), 0)
        controller.events.add("queued")
        val first = RecordingSink()
        adapter.onListen(null, first)
        adapter.onCancel(null)
        controller.events.add("later")
        controller.drain()
        val second = RecordingSink()
        adapter.onListen(null, second)
        assertEquals(listOf("queued"), first.events)
        assertEquals(listOf("later"), second.events)
    }

    @Test
    fun sendUpdateInvokesUpdateOnTheChannel() {
        val messenger = BinaryMessenger()
        val channel = ChannelHolder.Channel(MethodChannel(messenger, "texture/7"))
        CallbackAdapter(ChannelHolder(channel), 0).sendUpdate()
        val sent = messenger.sentToDart.single()
        assertEquals("texture/7" to "update", sent.key to sent.value.method)
    }

    @Test
    fun firstRecordWinsAndLensFacingMinusOneIsRejected() {
        val records = CallbackAdapter(14)
        val first = IdRecord(longArrayOf(5, 6))
        records.addRecord(first)
        records.addRecord(IdRecord(longArrayOf()))
        records.addRecord(IdRecord(longArrayOf(5)))
        val second = IdRecord(longArrayOf(2))
        records.addRecord(second)
        assertEquals(listOf(5L to first, 2L to second), (records.target as Map<*, *>).toList())

        val facings = CallbackAdapter(19)
        facings.addLensFacing(1)
        facings.addLensFacing(0)
        val error = assertThrows(IllegalArgumentException::class.java) { facings.addLensFacing(-1) }
        assertEquals("The specified lens facing is invalid.", error.message)
        assertEquals(listOf(1, 0), (facings.target as Set<*>).map { (it as info.LensFacingCapability).lensFacing })
    }

    @Test
    fun listenersPendingValueAndCreationState() {
        val registry = ListenerRegistry()
        val active = ListenerEntry(true)
        val inactive = ListenerEntry(false)
        registry.listeners.addAll(listOf(active, inactive))
        CallbackAdapter(registry, 0).removeListener(active)
        CallbackAdapter(registry, 0).removeListener(inactive)
        assertEquals(listOf(active), registry.listeners)

        val useCase = VersionedUseCase(current = 1)
        val adapter = CallbackAdapter(useCase, 0)
        useCase.pendingValue.set(2)
        adapter.checkPendingResult()
        adapter.checkPendingResult()
        useCase.pendingValue.set(2)
        adapter.checkPendingResult()
        assertEquals(listOf(2), useCase.updates)
        assertEquals(null, useCase.pendingValue.get())

        val creation = CallbackAdapter(ConcurrentSequencer())
        val state = creation.target as StateHolder
        assertEquals(CameraState.PENDING, state.state)
        creation.markCreated()
        assertEquals(CameraState.CREATED, state.state)
        state.state = CameraState.CREATING
        assertThrows(NullPointerException::class.java) { creation.markCreated() }
        assertThrows(NullPointerException::class.java) { runBlocking { creation.awaitCreating() } }
    }

    private class RecordingSink : EventChannel.EventSink {
        val events = ArrayList<Any?>()
        override fun success(event: Any?) { events.add(event) }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
        override fun endOfStream() {}
    }

    /** Moves to version 2 on update. */
    private class VersionedUseCase(var current: Int) : ImageCaptureUseCase() {
        val updates = ArrayList<Int>()
        override fun currentValue() = current
        override fun update() {
            current = 2
            updates.add(current)
        }
    }
}
