/*
 * Carries a code, message and details as a Throwable; getMessage returns the stored message, which
 * ApiErrorLogger logs beside the code and details.
 */
package app.camerax.support;

public final class PluginError extends Throwable {
    public final String code;
    public final String details;
    public final String message;

    public PluginError(String code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
