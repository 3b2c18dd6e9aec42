/*
 * Robolectric tests that drive ChannelHandler, built from a target object and an int, through its
 * callback methods and check what reaches the target, usually by collecting events into lists that
 * are compared in one assertion. The first test builds MainActivity, whose engine carries the
 * in-memory BinaryMessenger. It calls channels with invoke, reading each Reply's outcome, value
 * and errorCode, and uses the main looper's clock for a timed wait. The other tests pass hand-made
 * targets (anonymous callbacks, a reflection proxy, collectors) to separate ChannelHandler
 * instances. They cover location, subtitles, webview messages, image capture, futures, flash,
 * sessions, view types and object construction.
 */
package plugin.channel

import android.app.ActivityManager
import android.content.ComponentName
import android.location.Location
import android.os.*
import android.provider.Settings.Secure
import android.util.Log
import android.view.View
import android.widget.*
import app.camera.*
import app.camerax.support.InstanceManager
import app.camerax.support.PluginError
import app.concurrent.Completer
import app.platform.LocationRequestHandler
import camera.core.ImageFrame
import camera.impl.*
import capture.CaptureHandler
import cues.CueEncoder
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.*
import com.google.android.gms.tasks.*
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.mximdev.app.MainActivity
import com.pelronix.sdk.call.PelroNixCallForegroundService
import fetch.Fetcher
import imagecapture.*
import io.flutter.plugin.common.BinaryMessenger
import location.ServiceStatusRequest
import messaging.Reply
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import player.PlayerHost
import positioning.PositionCallback
import processing.*
import session.SessionConfig
import subtitles.*
import transforms.VoidMapper
import update.UpdateCallback
import video.FrameRenderer
import webkit.CallbackWrapper
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChannelHandlerTest {
    /**
     * fromConstructor holds "set" only if the constructor ran, so a null value in the construct
     * checks shows the object was made without running its initializer.
     */
    class Built { var fromConstructor: String? = "set" }

    @Test
    fun mainActivityRegistersCallPluginDeviceInfoAndForegroundServiceChannels() {
        // setup() takes the activity through onCreate, so the engine exists and
        // configureFlutterEngine has run before any channel is invoked.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor
        fun device(method: String) = messenger.invoke(MainActivity.DEVICE_INFO_CHANNEL, method, null)
        // One list bundles three checks: drainPendingActions succeeds, getAndroidSdkInt returns
        // SDK_INT, and getBatteryLevel answers notImplemented.
        assertEquals(listOf("success", Build.VERSION.SDK_INT, "notImplemented"), listOf(messenger.invoke("pelronix_sdk/call",
            "drainPendingActions", null).outcome, device("getAndroidSdkInt").value, device("getBatteryLevel").outcome))

        // With BOARD null, the expected list asserts the key order of the info map and shows that
        // a null build field arrives as an empty string.
        ReflectionHelpers.setStaticField(Build::class.java, "BOARD", null)
        val info = device("getAndroidBuildInfo").value as Map<*, *>
        assertEquals(listOf("board", "hardware", "product", "brand", "manufacturer", "model", "device", "host", "", Build.MODEL),
            info.keys.toList() + info["board"] + info["model"])

        Secure.putString(activity.contentResolver, Secure.ANDROID_ID, "1234abcd")
        val digest = MessageDigest.getInstance("SHA-256").digest("android-id:1234abcd".toByteArray())
        // Expected ID is "v2:android:" plus the lowercase hex SHA-256 of "android-id:" followed by
        // ANDROID_ID, two hex digits per byte.
        assertEquals("v2:android:" + digest.joinToString("") { "%02x".format(it) }, device("getUniqueId").value)
        Secure.putString(activity.contentResolver, Secure.ANDROID_ID, " ")
        // Reply.error stores the message in value and the code in errorCode, so this pair is code
        // and message.
        assertEquals("UNAVAILABLE" to "Unique ID not available.", device("getUniqueId").run { errorCode to value })

        // The wait answers true once the service is in the foreground (running does not count), else false
        // at the 5-second deadline.
        val looper = shadowOf(Looper.getMainLooper())
        // Advances the main looper clock and runs every task due within that time.
        fun idle(millis: Long) = looper.idleFor(Duration.ofMillis(millis))
        fun waitForService() = messenger.invoke(MainActivity.FOREGROUND_SERVICE_CHANNEL, "waitForForegroundService", null)
        // The service is listed as running but not yet foreground.
        val service = ActivityManager.RunningServiceInfo().apply { service = ComponentName(activity, PelroNixCallForegroundService::class.java) }
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setServices(listOf(service))
        // Timeline: late starts at 0 and has no answer at 4900 ms. reply starts at 4900, and at
        // 5100 late has passed its 5000 deadline and answers false while reply is still open. At
        // 5200, after the foreground flag is set, reply answers true, well before its own deadline
        // at 9900.
        val late = waitForService()
        idle(4900)
        assertNull(late.outcome)
        val reply = waitForService()
        idle(200)
        assertEquals(false to null, late.value to reply.outcome)
        service.foreground = true
        idle(100)
        assertEquals(true, reply.value)
    }

    /**
     * The first two arguments set gps and network usability; the remaining flags stay fixed for
     * every call.
     */
    private fun settings(gps: Boolean, network: Boolean) = LocationSettingsResponse(LocationSettingsResult(
        Status.RESULT_SUCCESS, LocationSettingsStates(gps, network, false, true, true, false)))

    @Test
    fun locationAndSubtitles() {
        val events = mutableListOf<Any?>()
        val positions = object : PositionCallback {
            override fun onPosition(location: Location?) { events += location }
            override fun onError(code: Int) { events += code }
        }
        val location = Location("gps")
        // Kind 0 with a PositionCallback: success forwards the location and failure reports error
        // code 2.
        ChannelHandler(positions, 0).run { onSuccess(location); onFailure(IllegalStateException()) }
        assertEquals(listOf(location, 2), events)

        // Settings success starts updates; each result's last location reaches the callback.
        val request = LocationRequest.Builder(1000).build()
        var updates: LocationCallback? = null
        // The proxy answers every client method the same way: it requires the request as the first
        // argument, captures the second as the callback and returns null.
        val client = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) {
            _, _, args -> assertSame(request, args[0]); updates = args[1] as LocationCallback; null } as FusedLocationProviderClient
        // Updates start even though neither provider is usable, and updates!! below would throw if
        // no callback had been captured.
        ChannelHandler(LocationRequestHandler(1, request, client, positions), 12).onSuccess(settings(false, false))
        val later = Location("network")
        for (found in listOf(location, later)) updates!!.onLocationResult(LocationResult.create(listOf(found)))
        assertEquals(listOf(location, 2, location, later), events)

        val tasks = listOf<Task<Any?>>(Tasks.forResult(settings(false, true)), Tasks.forResult(settings(false, false)),
            Tasks.forException(Exception()), Tasks.forResult(null))
        val error = "LOCATION_SERVICES_DISABLED" to Helpers.errorDescription(3)
        // A usable network setting gives true and an unusable one gives false, while a failed task
        // or a null result both give the same disabled error.
        assertEquals(listOf(null to true, null to false, error, error), tasks.map { task ->
            BinaryMessenger.Reply().also { ChannelHandler(ServiceStatusRequest(it), 0).onComplete(task) }.run { errorCode to value }
        })

        // Subtitles: every sample is kept, those ending at or after the start position are output.
        val output = mutableListOf<EncodedSample>()
        val collector = CueCollector(1_000) { output += it }
        // Taking the third value as duration, as the encoded 200 shows: 0+999 ends before 1000 and
        // is only stored, while 800+200 ends exactly at 1000 and is output.
        ChannelHandler(collector, 22).run { accept(TimedCues(listOf("early"), 0, 999)); accept(TimedCues(listOf("a", "b"), 800, 200)) }
        assertEquals(listOf(collector.samples[1], 2, 800L), listOf(output.single(), collector.samples.size, output[0].startTime))
        assertArrayEquals(CueEncoder.encode(200, listOf("a", "b")), output[0].data)
        // An unset start position outputs every sample.
        ChannelHandler(CueCollector(-9223372036854775807L) { output += it }, 22).accept(TimedCues(listOf(), 0, 1))
        // The empty cue list still produced a sample, bringing the output from one to two.
        assertEquals(2, output.size)

        val builder = ImmutableList.builder<TimedCues>()
        // Kind 0 with an ImmutableList builder appends each accepted TimedCues to it.
        ChannelHandler(builder, 0).accept(TimedCues(listOf("c"), 0, 1))
        assertEquals(listOf("c"), builder.build().single().cues)
    }

    @Test
    fun webviewMessagesAndImageAvailable() {
        val replies = mutableListOf<Any?>()
        val full = IllegalStateException("full")
        val reply = object : Reply { override fun send(reply: Any?) { replies += reply } }
        val api = ChannelApi(ApiRegistrar(BinaryMessenger(), InstanceManager()))
        // A working InstanceManager is answered with a one-element list holding null.
        ChannelHandler(api, 0).onMessage(listOf(5L), reply)
        val failing = ChannelApi(ApiRegistrar(BinaryMessenger(), object : InstanceManager() {
            override fun addInstance(identifier: Long, instance: Any?) {
                // Identifier 1 fails with a PluginError, answered as code, message and details.
                // Identifier 2 fails with a plain exception, answered as class name, toString and
                // a cause and stack trace line.
                throw if (identifier == 1L) PluginError("code", "message", "details") else full
            }
        }))
        for (identifier in 1L..2L) ChannelHandler(failing, 0).onMessage(listOf(identifier), reply)
        assertEquals(listOf(listOf(null), listOf("code", "message", "details"), listOf("IllegalStateException",
            "$full", "Cause: null, Stacktrace: ${Log.getStackTraceString(full)}")), replies)

        val results = mutableListOf<Result<Unit>>()
        ChannelHandler(CallbackHolder { results += it }, 2).handleReply(listOf(null))
        ChannelHandler(CallbackHolder { results += it }, 5).handleReply(listOf("code", "message", null))
        ChannelHandler(CallbackWrapper { results += it }, 3).handleReply("unreachable")
        // The cast requires every recorded Result to be a failure, and the destructured pair
        // matches the kind-5 and kind-3 calls.
        val (failure, channelError) = results.map { it.exceptionOrNull() as PluginError }
        assertEquals(listOf("code", "message", null, "channel-error"), failure.run { listOf(code, message, details) } + channelError.code)
        assertTrue(channelError.message.endsWith(".WebViewClient.pigeon_newInstance'."))

        // Image available: the image is handed on, else the current request (if any) fails with code 2.
        val events = mutableListOf<Any>()
        // Request 7 is current for the first three calls and cleared for the last, so that call's
        // null image records nothing.
        var request: CaptureRequest? = CaptureRequest(7)
        val node = object : CaptureHandler {
            override val currentRequest get() = request
            override fun onImage(image: ImageFrame) { events += image }
            override fun onRequestFailed(failure: RequestFailure) { events += failure }
        }
        fun available(image: () -> ImageFrame?) = ChannelHandler(node, 0)
            .onImageAvailable(object : ImageReaderSource { override fun acquireLatestImage() = image() })
        val frame = object : ImageFrame {}
        available { frame }
        available { null }
        available { throw full }
        request = null
        available { null }
        // Builds the expected failure fields: request id, code 2, message, cause.
        val failed = { cause: Any? -> listOf(7, 2, "Failed to acquire latest image", cause) }
        assertEquals(listOf(frame, failed(null), failed(full)),
            events.map { if (it is RequestFailure) it.error.run { listOf(it.requestId, error, message, cause) } else it })
    }

    @Test
    fun futuresFlashUpdateCallbackSessionViewTypesAndConstruct() {
        val completer = Completer()
        val registry = CameraRegistry()
        val settable = SettableOutput()
        val surface = OutputSurface()
        // Kinds 9, 18 and 0 store the completer on their target, while kind 10 completes it with
        // the Fetcher's 42.
        for ((target, kind) in listOf(registry to 9, Fetcher { 42 } to 10, settable to 18, surface to 0)) {
            ChannelHandler(target, kind).completeFuture(completer)
        }
        assertEquals(listOf(completer, completer, completer, 42),
            listOf(registry.deinitCompleter, settable.completer, surface.closeCompleter, completer.future.get()))

        val future = Futures.immediateFuture("done")
        // assertSame shows apply returns the exact future that the source gives for the input.
        assertSame(future, ChannelHandler(FutureSource { if (it == "in") future else null }, 0).apply("in"))
        val mapped = mutableListOf<Any?>()
        // The mapper records its input before the handler's result is appended, so the order is
        // input first, then null.
        mapped += ChannelHandler(VoidMapper { mapped += it; null }, 0).applyFunction("in")
        assertEquals(listOf("in", null), mapped)

        val flash = ScreenFlashHolder()
        var applied = 0
        flash.pendingListener = Runnable { applied++ }
        // After two calls the count is 1, so the pending listener runs only once.
        repeat(2) { ChannelHandler(flash, 0).applyFlash() }
        assertEquals(1, applied)

        val renderer = FrameRenderer()
        val callback = object : UpdateCallback { override fun sendUpdate() {} }
        ChannelHandler(renderer, 0).setUpdateCallback(callback)

        val opened = mutableListOf<Long>()
        val player = ChannelHandler(PlayerHost(Handler(Looper.getMainLooper())), 0)
        player.startSession(300, SessionConfig { opened += it })
        // Runs anything posted to the main-looper Handler before the session and renderer are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(callback, 300L), listOf(renderer.updateCallback) + opened)

        val context = RuntimeEnvironment.getApplication()
        val matcher = ChannelHandler(arrayOf(TextView::class.java, ImageView::class.java), 0)
        // Button subclasses TextView, so it matches, while a plain View matches neither type.
        assertEquals(listOf(true, false), listOf(Button(context), View(context)).map(matcher::isViewOfTypes))

        // Kind 27 invokes the Constructor, so the initializer runs; kind 0 with the Class makes a
        // Built whose field stays null.
        assertEquals("set", (ChannelHandler(Built::class.java.getConstructor(), 27).construct() as Built).fromConstructor)
        assertNull((ChannelHandler(Built::class.java, 0).construct() as Built).fromConstructor)
    }
}
