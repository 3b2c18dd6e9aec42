package app.camera

import android.content.Context
import android.os.Handler
import android.os.Looper
import foreground.ServiceWaitTask
import io.flutter.plugin.common.MethodChannel
import java.util.LinkedHashMap

/**
 * Waits, for the Dart side, until the app's foreground service runs: each waiting call is kept in
 * pendingResults until its ServiceWaitTask answers it on the main-thread handler.
 */
class ServiceStarter(val context: Context) {
    val handler = Handler(Looper.getMainLooper())
    val pendingResults = LinkedHashMap<ServiceWaitTask, MethodChannel.Result>()
}
