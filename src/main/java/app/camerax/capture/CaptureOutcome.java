package app.camerax.capture;

/** What a finished capture hands back to the Dart side. */
public final class CaptureOutcome {}
