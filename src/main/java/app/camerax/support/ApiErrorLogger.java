/*
 * Formats a failed method call into one error-level log line under the tag ProxyApiRegistrar.
 */
package app.camerax.support;

import android.util.Log;

public abstract class ApiErrorLogger implements Runnable {
    public static void logError(String methodName, Throwable error) {
        String message;
        // A PluginError adds its code and details, as in "E1: Error returned from calling open:
        // busy Details: null".
        if (error instanceof PluginError) {
            PluginError pluginError = (PluginError) error;
            message = pluginError.code + ": Error returned from calling " + methodName + ": " + pluginError.message + " Details: " + pluginError.details;
        } else {
            message = error.getClass().getSimpleName() + ": Error returned from calling " + methodName + ": " + error.getMessage();
        }
        Log.e("ProxyApiRegistrar", message);
    }
}
