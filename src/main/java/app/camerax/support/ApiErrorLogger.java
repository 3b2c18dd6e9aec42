package app.camerax.support;

import android.util.Log;

public abstract class ApiErrorLogger implements Runnable {
    /**
     * A PluginError logs its code, message and details. Any other throwable logs as
     * "IllegalStateException: Error returned from calling x: msg", using its simple class name.
     */
    public static void logError(String str, Throwable th) {
        String str2;
        if (th instanceof PluginError) {
            PluginError pluginError = (PluginError) th;
            String str3 = pluginError.code;
            str2 = str3 + ": Error returned from calling " + str + ": " + pluginError.message + " Details: " + pluginError.details;
        } else {
            str2 = th.getClass().getSimpleName() + ": Error returned from calling " + str + ": " + th.getMessage();
        }
        Log.e("ProxyApiRegistrar", str2);
    }
}
