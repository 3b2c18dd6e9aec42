package app.camerax.core;

/** An image capture failed; error is the capture error code. */
public class CaptureException extends Exception {
    public final int error;

    public CaptureException(int error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }
}
