package foreground

import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import app.camera.ServiceStarter
import com.pelronix.sdk.call.PelroNixCallForegroundService
import io.flutter.plugin.common.MethodChannel

/**
 * Runs on the starter's handler while its entry is in pendingResults: answers true once the call
 * foreground service runs in the foreground, false once the deadline (uptime clock) has passed,
 * removing its entry; otherwise it checks again a little later.
 */
class ServiceWaitTask(
    private val starter: ServiceStarter,
    private val result: MethodChannel.Result,
    private val deadline: Long,
) : Runnable {
    override fun run() {
        if (!starter.pendingResults.containsKey(this)) return
        val running = isServiceInForeground()
        if (running || SystemClock.uptimeMillis() >= deadline) {
            starter.pendingResults.remove(this)
            result.success(running)
        } else {
            starter.handler.postDelayed(this, CHECK_INTERVAL_MS)
        }
    }

    @Suppress("DEPRECATION") // getRunningServices still lists the app's own services.
    private fun isServiceInForeground(): Boolean {
        val activityManager = starter.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.getRunningServices(Int.MAX_VALUE).any {
            it.service.className == PelroNixCallForegroundService::class.java.name && it.foreground
        }
    }

    companion object {
        const val CHECK_INTERVAL_MS = 100L
    }
}
