package com.mximdev.app

import android.app.ActivityManager
import android.content.ComponentName
import android.os.Build
import android.os.Looper
import android.provider.Settings
import com.pelronix.sdk.call.PelroNixCallForegroundService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityChannelsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor

    private fun device(method: String) = messenger.invoke(MainActivity.DEVICE_INFO_CHANNEL, method, null)
    private fun waitForService() =
        messenger.invoke(MainActivity.FOREGROUND_SERVICE_CHANNEL, "waitForForegroundService", null)

    private fun runningService(foreground: Boolean) = ActivityManager.RunningServiceInfo().apply {
        service = ComponentName(activity, PelroNixCallForegroundService::class.java)
        this.foreground = foreground
    }

    @Test
    fun startRegistersCallPluginAndBothChannels() {
        assertEquals("success", messenger.invoke("pelronix_sdk/call", "drainPendingActions", null).outcome)
        assertEquals(Build.VERSION.SDK_INT, device("getAndroidSdkInt").value)
        assertEquals("notImplemented", device("getBatteryLevel").outcome)
        assertEquals("notImplemented", messenger.invoke(MainActivity.FOREGROUND_SERVICE_CHANNEL, "start", null).outcome)
    }

    @Test
    fun buildInfoHasEightKeysAndNullFieldsBecomeEmpty() {
        ReflectionHelpers.setStaticField(Build::class.java, "BOARD", null)
        ReflectionHelpers.setStaticField(Build::class.java, "HOST", null)
        val info = device("getAndroidBuildInfo").value as Map<*, *>
        assertEquals(listOf("board", "hardware", "product", "brand", "manufacturer", "model", "device", "host"),
            info.keys.toList())
        assertEquals("", info["board"])
        assertEquals("", info["host"])
        assertEquals(Build.MODEL, info["model"])
    }

    @Test
    fun uniqueIdIsHashOfAndroidIdAndBlankOrMissingIdIsUnavailable() {
        val resolver = activity.contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "1234abcd")
        val digest = MessageDigest.getInstance("SHA-256").digest("android-id:1234abcd".toByteArray())
        assertEquals("v2:android:" + digest.joinToString("") { "%02x".format(it) }, device("getUniqueId").value)
        for (blank in listOf(" ", null)) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, blank)
            val reply = device("getUniqueId")
            assertEquals("UNAVAILABLE", reply.errorCode)
            assertEquals("Unique ID not available.", reply.value)
        }
    }

    @Test
    fun waitAnswersTrueOnceServiceIsInForegroundElseFalseAtFiveSecondDeadline() {
        val looper = shadowOf(Looper.getMainLooper())
        val services = shadowOf(activity.getSystemService(ActivityManager::class.java))
        // A running service that is not in the foreground does not count.
        services.setServices(listOf(runningService(false)))
        val late = waitForService()
        looper.idleFor(Duration.ofMillis(4900))
        assertNull(late.outcome)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals(false, late.value)

        val reply = waitForService()
        looper.idleFor(Duration.ofMillis(1000))
        assertNull(reply.outcome)
        services.setServices(listOf(runningService(true)))
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(true, reply.value)
    }
}
