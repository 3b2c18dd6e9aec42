package plugin.channel

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.*
import app.camera.ApiRegistrar
import app.camera.FutureSource
import app.camera.Helpers
import app.camerax.support.InstanceManager
import app.camerax.support.PluginError
import app.concurrent.Completer
import app.platform.LocationRequestHandler
import camera.core.ImageFrame
import update.UpdateCallback
import camera.impl.CameraRegistry
import camera.impl.ImageReaderSource
import capture.CaptureHandler
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.*
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import fetch.Fetcher
import imagecapture.CaptureRequest
import imagecapture.RequestFailure
import io.flutter.plugin.common.BinaryMessenger
import location.ServiceStatusRequest
import messaging.Reply
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.PlayerHost
import positioning.PositionCallback
import processing.*
import session.SessionConfig
import subtitles.*
import transforms.VoidMapper
import video.FrameRenderer
import webkit.CallbackWrapper
import java.io.DataInputStream

@RunWith(RobolectricTestRunner::class)
class ChannelHandlerTest {
    private fun settings(states: LocationSettingsStates?) =
        LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, states))

    private fun serviceStatus(task: Task<Any?>) =
        BinaryMessenger.Reply().also { ChannelHandler(ServiceStatusRequest(it), 0).onComplete(task) }

    @Test
    fun locationPositionSettingsAndServiceStatus() {
        val events = mutableListOf<Any?>()
        val positions = object : PositionCallback {
            override fun onPosition(location: Location?) { events += location }
            override fun onError(code: Int) { events += code }
        }
        val location = Location("gps")
        ChannelHandler(positions, 0).onSuccess(location)
        ChannelHandler(positions, 0).onFailure(IllegalStateException("no fix"))
        assertEquals(listOf(location, 2), events)

        val request = LocationRequest.Builder(1000).build()
        val updater = LocationRequestHandler(1, request)
        ChannelHandler(updater, 12).onSuccess(settings(null))
        assertSame(request, updater.startedRequest)

        assertEquals(true, serviceStatus(Tasks.forResult(settings(LocationSettingsStates(false, true, false, false, true, false)))).value)
        assertEquals(false, serviceStatus(Tasks.forResult(settings(LocationSettingsStates(false, false, false, true, true, false)))).value)
        for (task in listOf(Tasks.forException<Any?>(Exception("failed")), Tasks.forResult<Any?>(null))) {
            val reply = serviceStatus(task)
            assertEquals("LOCATION_SERVICES_DISABLED", reply.errorCode)
            assertEquals(Helpers.errorDescription(3), reply.value)
        }
    }

    @Test
    fun subtitlesKeepEverySampleAndOutputThoseEndingAtOrAfterStart() {
        val output = mutableListOf<EncodedSample>()
        val collector = CueCollector(1_000) { output += it }
        val subtitles = ChannelHandler(collector, 22)
        subtitles.accept(TimedCues(listOf("early"), 0, 999))
        subtitles.accept(TimedCues(listOf("a", "b"), 800, 200))
        assertEquals(2, collector.samples.size)
        assertEquals(listOf(collector.samples[1]), output)
        assertEquals(800L, output[0].startTime)
        DataInputStream(output[0].data.inputStream()).run {
            assertEquals(listOf<Any>(200L, 2, "a", "b"), listOf(readLong(), readInt(), readUTF(), readUTF()))
        }
        // An unset start position outputs every sample.
        val unset = CueCollector(-9223372036854775807L) { output += it }
        ChannelHandler(unset, 22).accept(TimedCues(listOf("x"), 0, 1))
        assertEquals(2, output.size)

        val builder = ImmutableList.builder<TimedCues>()
        val cues = TimedCues(listOf("c"), 0, 1)
        ChannelHandler(builder, 0).accept(cues)
        assertEquals(listOf(cues), builder.build())
    }

    @Test
    fun webviewNewInstanceRepliesNullOrErrorList() {
        val api = ProxyApi(ApiRegistrar(BinaryMessenger(), InstanceManager()))
        val replies = mutableListOf<Any?>()
        val reply = object : Reply { override fun send(reply: Any?) { replies += reply } }
        ChannelHandler(api, 1).onMessage(listOf(5L), reply)
        ChannelHandler(api, 0).onMessage(listOf(6L), reply)
        assertEquals(listOf(listOf(null), listOf(null)), replies)

        val failing = ProxyApi(ApiRegistrar(BinaryMessenger(), object : InstanceManager() {
            override fun addInstance(identifier: Long, instance: Any?) {
                throw if (identifier == 1L) PluginError("code", "message", "details") else IllegalStateException("full")
            }
        }))
        replies.clear()
        ChannelHandler(failing, 0).onMessage(listOf(1L), reply)
        ChannelHandler(failing, 0).onMessage(listOf(2L), reply)
        assertEquals(listOf("code", "message", "details"), replies[0])
        val error = replies[1] as List<*>
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: full"), error.take(2))
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: full"))
    }

    @Test
    fun webviewRepliesFailTheCallbackWithErrorOrChannelError() {
        val results = mutableListOf<Result<Unit>>()
        ChannelHandler(CallbackHolder { results += it }, 2).handleReply(listOf(null))
        ChannelHandler(CallbackHolder { results += it }, 5).handleReply(listOf("code", "message", null))
        ChannelHandler(CallbackWrapper { results += it }, 3).handleReply("unreachable")
        val errors = results.map { it.exceptionOrNull() as PluginError }
        assertEquals(listOf("code", "message", null), errors[0].let { listOf(it.code, it.message, it.details) })
        assertEquals("channel-error", errors[1].code)
        assertTrue(errors[1].message.endsWith(".WebViewClient.pigeon_newInstance'."))
        assertEquals(2, errors.size)
    }

    @Test
    fun imageAvailableHandsImageOnOrFailsRequestWithCode2() {
        val events = mutableListOf<Any>()
        var request: CaptureRequest? = CaptureRequest(7)
        val node = object : CaptureHandler {
            override val currentRequest get() = request
            override fun onImage(image: ImageFrame) { events += image }
            override fun onRequestFailed(failure: RequestFailure) { events += failure }
        }
        val frame = object : ImageFrame {}
        val full = IllegalStateException("maxImages")
        listOf(frame, null, full, null).forEachIndexed { i, image ->
            if (i == 3) request = null
            ChannelHandler(node, 0).onImageAvailable(object : ImageReaderSource {
                override fun acquireLatestImage() = if (image is Exception) throw image else image as ImageFrame?
            })
        }
        assertEquals(3, events.size)
        assertSame(frame, events[0])
        for ((event, cause) in listOf(events[1] to null, events[2] to full)) {
            val failure = event as RequestFailure
            assertEquals(listOf(7, 2, "Failed to acquire latest image", cause),
                listOf(failure.requestId, failure.error.error, failure.error.message, failure.error.cause))
        }
    }

    @Test
    fun futuresStoreOrHandOffTheCompleter() {
        val registry = CameraRegistry()
        val completer = Completer()
        assertEquals("CameraRepository-deinit", ChannelHandler(registry, 9).completeFuture(completer))
        assertSame(completer, registry.deinitCompleter)
        val fetch = Fetcher { 42 }
        assertTrue((ChannelHandler(fetch, 10).completeFuture(completer) as String).startsWith("$fetch [fetch@"))
        assertEquals(42, completer.future.get())
        val settable = SettableOutput()
        assertEquals("SettableFuture hashCode: ${settable.hashCode()}", ChannelHandler(settable, 18).completeFuture(completer))
        assertSame(completer, settable.completer)
        val surface = OutputSurface()
        assertEquals("SurfaceOutputImpl close future complete", ChannelHandler(surface, 0).completeFuture(completer))
        assertSame(completer, surface.closeCompleter)

        val future = Futures.immediateFuture("done")
        assertSame(future, ChannelHandler(FutureSource { if (it == "in") future else null }, 0).apply("in"))
        val mapped = mutableListOf<Any?>()
        assertNull(ChannelHandler(VoidMapper { mapped += it; null }, 0).applyFunction("in"))
        assertEquals(listOf("in"), mapped)
    }

    class Built { var fromConstructor: String? = "set" }

    @Test
    fun flashUpdateCallbackSessionViewTypesAndConstruct() {
        val flash = ScreenFlashHolder()
        var applied = 0
        flash.pendingListener = Runnable { applied++ }
        repeat(2) { ChannelHandler(flash, 0).applyFlash() }
        assertEquals(1, applied)

        val renderer = FrameRenderer()
        val callback = object : UpdateCallback { override fun sendUpdate() {} }
        ChannelHandler(renderer, 0).setUpdateCallback(callback)
        assertSame(callback, renderer.updateCallback)

        val opened = mutableListOf<Long>()
        val player = ChannelHandler(PlayerHost(Handler(Looper.getMainLooper())), 0)
        player.startSession(300, SessionConfig { opened += it })
        player.startSession(400, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(300L), opened)

        val context = RuntimeEnvironment.getApplication()
        val matcher = ChannelHandler(arrayOf(TextView::class.java, ImageView::class.java), 0)
        assertTrue(matcher.isViewOfTypes(Button(context)))
        assertFalse(matcher.isViewOfTypes(View(context)))
        assertFalse(matcher.isViewOfTypes(null))

        assertEquals("set", (ChannelHandler(Built::class.java.getConstructor(), 27).construct() as Built).fromConstructor)
        assertNull((ChannelHandler(Built::class.java, 0).construct() as Built).fromConstructor)
    }
}
