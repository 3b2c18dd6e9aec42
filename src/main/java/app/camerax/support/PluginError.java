package app.camerax.support;

public final class PluginError extends Throwable {
    public final String code;
    public final String details;
    public final String message;

    /**
     * Arguments are code, message, details, in that order.
     */
    public PluginError(String str, String str2, String str3) {
        this.code = str;
        this.message = str2;
        this.details = str3;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
