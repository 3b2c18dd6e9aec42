/*
 * Routes callbacks from many listener and handler interfaces to a receiver held in target, with
 * kind choosing the behaviour in methods that support more than one. Each override casts target,
 * and sometimes its argument, to the type its branch expects, so an instance must be built with a
 * matching target or the cast throws ClassCastException. Method-channel calls return device build
 * info or a hashed device ID, or queue a wait for a foreground service. Location task callbacks,
 * messenger handlers and future completers forward their results to the receiver, and errors
 * become lists or channel errors. The only state is the two constructor values.
 */
package plugin.channel

import android.location.Location
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.WebStorage
import app.camera.FutureSource
import app.camera.Helpers
import app.camera.ServiceStarter
import app.util.Logger
import callbacks.ChannelCallback
import camera.core.FlashAction
import app.camerax.core.CaptureException
import camera.core.ImageFrame
import update.UpdateCallback
import camera.core.VoidFunction
import camera.impl.CameraRegistry
import camera.impl.DeferredRunnable
import camera.impl.ImageAvailableListener
import camera.impl.ImageReaderSource
import capture.CaptureHandler
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.ObjectConstructor
import com.mximdev.app.MainActivity
import cues.CueEncoder
import fetch.Fetcher
import foreground.ServiceWaitTask
import functions.AsyncFunc
import app.concurrent.Completer
import futures.FutureResolver
import imagecapture.CaptureRequest
import imagecapture.RequestFailure
import location.ServiceStatusRequest
import app.platform.LocationRequestHandler
import media.ItemConsumer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import messaging.IncomingMessageHandler
import messaging.Reply
import messaging.ReplyListener
import player.PlayerHost
import positioning.PositionCallback
import processing.OutputSurface
import processing.SettableOutput
import session.SessionConfig
import session.SessionStarter
import sessions.SessionLauncher
import subtitles.CueCollector
import subtitles.EncodedSample
import subtitles.TimedCues
import transforms.VoidMapper
import ui.ViewMatcher
import video.FrameRenderer
import webkit.CallbackWrapper
import app.camerax.support.PluginError
import java.lang.reflect.Constructor
import java.security.MessageDigest

// One class serving many callbacks; kind selects the behaviour and target holds the receiver.
class ChannelHandler(val target: Any?, val kind: Int):
    ReplyListener, IncomingMessageHandler, ChannelCallback, ImageAvailableListener, FutureResolver,
    OnCompleteListener<Any?>, OnSuccessListener<Any?>, OnFailureListener, FlashAction, MethodCallHandler,
    ViewMatcher, SessionStarter, ItemConsumer, AsyncFunc, ObjectConstructor<Any?>, VoidFunction {

    /**
     * Kind 16 treats target as the activity and answers three method names. Every other kind
     * answers only the foreground-service wait. Any other name gets notImplemented, so the caller
     * always receives a reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            16 -> {
                val activity = target as MainActivity

                when (call.method) {

                    "getAndroidBuildInfo" -> {

                        // A null Build field becomes an empty string, so the map sent over the
                        // channel never holds null values.
                        val board = "board" to (Build.BOARD ?: "")
                        val hardware = "hardware" to (Build.HARDWARE ?: "")
                        val product = "product" to (Build.PRODUCT ?: "")
                        val brand = "brand" to (Build.BRAND ?: "")
                        val manufacturer = "manufacturer" to (Build.MANUFACTURER ?: "")
                        val model = "model" to (Build.MODEL ?: "")
                        val device = "device" to (Build.DEVICE ?: "")
                        val host = "host" to (Build.HOST ?: "")

                        // All eight keys are distinct, so no pair overwrites another in the map.
                        val infoMap = mapOf(board, hardware, product, brand,
                            manufacturer, model, device, host)

                        result.success(infoMap)
                    }

                    "getAndroidSdkInt" -> {

                        // The platform API level is sent as a plain Int, for example 33 on an API
                        // 33 device.
                        val androidSdkInt = Build.VERSION.SDK_INT
                        result.success(androidSdkInt)
                    }

                    "getUniqueId" -> {

                        // A null ANDROID_ID is turned into an empty string, so the blank check
                        // below covers both a missing ID and an empty one.
                        val androidId = Settings.Secure.getString(activity.applicationContext.contentResolver,
                            Settings.Secure.ANDROID_ID) ?: ""
                        var uniqueID = ""

                        // Only a non-blank ID is hashed. Otherwise uniqueID stays empty and the
                        // error branch below runs.
                        if (!androidId.isBlank()) {
                            try {

                                val buildUniqueID = "android-id:${androidId}"
                                // SHA-256 yields 32 bytes and each is formatted as two hex digits,
                                // so the result is the prefix followed by 64 hex characters.
                                val shaDigest = MessageDigest.getInstance("SHA-256")

                                // Formatting a byte with %02x treats it as unsigned, so byte 10
                                // becomes "0a" and byte -1 becomes "ff".
                                uniqueID = "v2:android:" + shaDigest.digest(buildUniqueID.toByteArray(charset("UTF-8")))
                                    .joinToString("") { "%02x".format(it) }
                            } catch (exception: java.lang.Exception) {
                                // Ignore
                            }
                        }

                        // An exception during hashing leaves uniqueID empty, so a failed digest is
                        // reported as UNAVAILABLE rather than thrown to the channel.
                        if (uniqueID.length > 0) {
                            result.success(uniqueID)
                        } else {
                            val msg = "Unique ID not available."
                            result.error("UNAVAILABLE", msg, null)
                        }
                    }

                    else -> {
                        result.notImplemented()
                    }
                } // When
            }
            else -> {
                if (call.method == "waitForForegroundService") {
                    val starter = target as ServiceStarter
                    // The deadline is 5000 ms after the current uptime clock, which does not
                    // follow wall-clock changes.
                    val timeoutTime = SystemClock.uptimeMillis() + 5000

                    val waitTask = ServiceWaitTask(starter, result, timeoutTime)
                    // The result is stored under the task before the task is posted, so the task
                    // can find its result when it runs on the starter's handler.
                    starter.pendingResults.put(waitTask, result)
                    // The channel reply is left to the posted task, and this call returns without
                    // answering.
                    starter.handler.post(waitTask)
                } else {
                    result.notImplemented()
                }
            }
        }
    }

    /**
     * For kind 12, a passed settings check starts updates with the handler's stored request, and
     * the response itself is not read. Other kinds forward the task value as a Location, which may
     * be null.
     */
    override fun onSuccess(task: Any?) {
        when (kind) {
            12 -> {
                val settingsResponse = task as LocationSettingsResponse
                val parent = target as LocationRequestHandler
                parent.startUpdates(parent.request)
            }

            else -> {
                (target as PositionCallback).onPosition(task as Location?)
            }
        }
    }

    /**
     * Every failure is reported as error code 2. The exception is only logged, not forwarded.
     */
    override fun onFailure(e: java.lang.Exception) {
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        (target as PositionCallback).onError(2)
    }

    /**
     * Returns true as soon as any class in the array matches. An empty array, or a null view,
     * gives false.
     */
    override fun isViewOfTypes(view: View?): Boolean {
        val types = target as Array<Class<*>>

        for (i in types.indices) if (types[i].isInstance(view)) return true
        return false
    }

    /**
     * A successful task with a non-null response answers whether GPS or network location is
     * usable. A failed task or a null response both answer error 3 through Helpers.
     */
    override fun onComplete(task: Task<Any?>) {

        val request = target as ServiceStatusRequest
        if (task.isSuccessful) {

            val locationSettingsResponse = task.result as LocationSettingsResponse?

            if (locationSettingsResponse != null) {
                val locationSettingsStates = locationSettingsResponse.locationSettingsStates

                // A missing states object counts as unusable, so it yields false rather than an
                // error.
                val isGpsPresent = locationSettingsStates != null && locationSettingsStates.isGpsUsable
                val isNetworkPresent = locationSettingsStates != null && locationSettingsStates.isNetworkLocationUsable

                val locationServicePresent = isGpsPresent || isNetworkPresent

                request.result.success(locationServicePresent)
                return
            }
        } else {
            val errorCode = Helpers.errorCode(3)
            val errorMessage = Helpers.errorDescription(3)
            request.result.error(errorCode, errorMessage, null)
            return
        }

        // Reached only when the task succeeded but its response was null.
        val errorCode = Helpers.errorCode(3)
        val errorMessage = Helpers.errorDescription(3)
        request.result.error(errorCode, errorMessage, null)
    }

    /**
     * Kind 27 calls a no-argument Constructor. Other kinds allocate the class through
     * UnsafeAllocator, which runs no constructor.
     */
    override fun construct(): Any? {
        when (kind) {
            27 -> return (target as Constructor<*>).newInstance()
            else -> return UnsafeAllocator.INSTANCE.newInstance(target as Class<*>)
        }
    }

    /**
     * Kind 22 encodes cues into a sample for the collector. Every other kind just appends the cues
     * to an ImmutableList builder.
     */
    override fun accept(item: Any?) {
        when (kind) {
            22 -> {
                val timedCues = item as TimedCues
                val collector = target as CueCollector
                val startTime = timedCues.startTime
                val cueList = timedCues.cues
                // The encoded payload is built from the duration and cue list, and the sample is
                // keyed by the cues' start time.
                val encoded = CueEncoder.encode(timedCues.duration, cueList)
                val sample = EncodedSample(startTime, encoded)
                // Every sample is stored, even one that is not output below.
                collector.samples.add(sample)
                // A sample is output only when the start position is unset or the cues end at or
                // after it. For example, with a start of 5000, cues ending at 4000 are kept but
                // not output.
                val startPosition = collector.startPosition
                // -9223372036854775807L marks an unset start position
                if (startPosition == -9223372036854775807L || timedCues.endTime >= startPosition) {
                    collector.output(sample)
                }
            }
            else -> (target as ImmutableList.Builder<TimedCues>).add(item as TimedCues)
        }
    }

    /**
     * The first message element is the Long identifier for the new instance. Kind 1 registers the
     * WebStorage singleton, and other kinds register a new ProxyInstance around the api.
     */
    override fun onMessage(message: Any?, reply: Reply) {
        val api = target as ChannelApi
        val args = message as List<Any?>
        val identifier = args[0] as Long
        val wrapped: List<Any?> = try {
            val instance: Any = when (kind) {
                1 -> WebStorage.getInstance()
                else -> ProxyInstance(api)
            }
            api.registrar.instanceManager.addInstance(identifier, instance)
            // A one-element list holding null marks success for the caller.
            listOf(null)
        } catch (e: Throwable) {
            // A PluginError keeps its own code, message and details. Any other throwable becomes
            // its simple class name, its toString and a cause-plus-stack-trace string.
            if (e is PluginError) {
                listOf(e.code, e.message, e.details)
            } else {
                listOf(e.javaClass.simpleName, e.toString(),
                    "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}")
            }
        }
        // The reply is sent exactly once, on both the success path and the failure path.
        reply.send(wrapped)
    }

    /**
     * Kinds 0, 2 and 5 take the callback from a CallbackHolder, and every other kind from a
     * CallbackWrapper. The API name picked by kind labels the error.
     */
    override fun handleReply(response: Any?) {
        val callback: Any? = when (kind) {
            0, 2, 5 -> (target as CallbackHolder).callback
            else -> (target as CallbackWrapper).resultCallback
        }
        val apiName = when (kind) {
            0 -> "WebStorage"
            2 -> "WebView"
            3 -> "WebViewClient"
            5 -> "WebViewPoint"
            else -> "X509Certificate"
        }
        // A list with more than one element is read as a code, message and details triple. A
        // shorter list, such as [null], counts as success and triggers nothing here. A non-list
        // response means the channel failed.
        if (response is List<*>) {
            if (response.size > 1) {
                val code = response[0] as String
                val message = response[1] as String
                val details = response[2] as String?
                Helpers.failWith(PluginError(code, message, details), apiName, callback)
            }
        } else {
            // The API name is inserted into the channel name reported in the message.
            Helpers.failWithError("channel-error",
                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.$apiName.pigeon_newInstance'.",
                "", apiName, callback)
        }
    }

    override fun startSession(timeout: Long, sessionConfig: SessionConfig?) {
        // Delegates to SessionLauncher with the host's session handle.
        SessionLauncher.start(timeout, sessionConfig, (target as PlayerHost).sessionHandle)
    }

    /**
     * If the image was acquired, it goes to onImage. A null image or an IllegalStateException is
     * reported as a CaptureException with code 2 against the current request. When no request is
     * current, nothing is reported.
     */
    override fun onImageAvailable(imageReader: ImageReaderSource) {
        val tag = "CaptureNode"
        val target = target as CaptureHandler
        var image: ImageFrame? = null
        try {
            image = imageReader.acquireLatestImage()
            val currentRequest = target.currentRequest as CaptureRequest?
            Logger.d(tag, "OnImageAvailableListener: mCurrentRequest ID = ${currentRequest?.requestId}, image.isNull = ${image == null}")
            if (image != null) {
                target.onImage(image)
            } else {
                (target.currentRequest as CaptureRequest?)?.let { request ->
                    val t = CaptureException(2, "Failed to acquire latest image", null)
                    target.onRequestFailed(RequestFailure(request.requestId, t))
                }
            }
        } catch (e: IllegalStateException) {
            (target.currentRequest as CaptureRequest?)?.let { request ->
                val t = CaptureException(2, "Failed to acquire latest image", e)
                target.onRequestFailed(RequestFailure(request.requestId, t))
            }
        }
    }

    override fun applyFunction(input: Any?): Any? {
        // The mapper's result is cast to Void?, so it must return null.
        return (target as VoidMapper).map(input) as Void?
    }

    override fun setUpdateCallback(callback: UpdateCallback?) {
        (target as FrameRenderer).updateCallback = callback
    }

    /**
     * Runs under the holder's lock. A missing pending listener only logs a warning, and
     * completeApply still runs.
     */
    override fun applyFlash() {
        val target = target as ScreenFlashHolder
        synchronized(target.lock) {
            if (target.pendingListener == null) Logger.w("ScreenFlashWrapper", "apply: pendingListener is null!")
            target.completeApply()
        }
    }

    override fun apply(input: Any?): ListenableFuture<*> {
        return (target as FutureSource).createFuture(input) as ListenableFuture<*>
    }

    /**
     * Each branch hands the completer to its receiver and returns a descriptive string label. Kind
     * 9 stores it under the registry lock. Kind 10 passes it to a DeferredRunnable and labels it
     * with the current uptime. Kind 18 labels it with the output's hash code.
     */
    override fun completeFuture(completer: Completer): Any {
        when (kind) {
            9 -> {
                val target = target as CameraRegistry
                synchronized(target.lock) {
                    target.deinitCompleter = completer
                    return "CameraRepository-deinit"
                }
            }

            10 -> {
                val fetch = target as Fetcher
                Logger.directExecutor().execute(DeferredRunnable(2, fetch, completer))
                return "$fetch [fetch@${SystemClock.uptimeMillis()}]"
            }
            18 -> {
                val settableFuture = target as SettableOutput
                settableFuture.completer = completer
                return "SettableFuture hashCode: ${settableFuture.hashCode()}"
            }
            else -> {
                val impl = target as OutputSurface
                impl.closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
        }
    }
}
