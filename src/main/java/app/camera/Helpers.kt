package app.camera

import android.util.Log
import app.camerax.support.PluginError

/** Location error codes with their descriptions, and delivery of webview API failures. */
object Helpers {
    @JvmStatic
    fun errorCode(code: Int): String = when (code) {
        2 -> "POSITION_ERROR"
        3 -> "LOCATION_SERVICES_DISABLED"
        else -> "UNKNOWN_ERROR"
    }

    @JvmStatic
    fun errorDescription(code: Int): String = when (code) {
        2 -> "An error occurred while getting the device's position."
        3 -> "The location services are disabled or their state could not be checked."
        else -> "An unknown error occurred."
    }

    /** Hands the failure to the API's result callback, a function taking a Result<Unit>. */
    @JvmStatic
    fun failWith(error: PluginError, apiName: String, callback: Any?) {
        Log.e("Helpers", "$apiName: ${error.code}: ${error.message}")
        @Suppress("UNCHECKED_CAST")
        (callback as (Result<Unit>) -> Unit)(Result.failure(error))
    }

    @JvmStatic
    fun failWithError(code: String, message: String, details: String?, apiName: String, callback: Any?) {
        failWith(PluginError(code, message, details), apiName, callback)
    }
}
