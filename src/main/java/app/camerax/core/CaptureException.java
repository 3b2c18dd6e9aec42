package app.camerax.core;

/** A failed image capture, with the error code that says why. */
public class CaptureException extends Exception {
  public final int errorCode;

  public CaptureException(int errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }
}
