/*
 * Builds the PluginError values that the proxy APIs report as failures.
 */
package app.camera;

import app.camerax.support.PluginError;

public final class Failures {
    private Failures() {}

    public static PluginError create(String code, String message, String details) {
        return new PluginError(code, message, details);
    }
}
