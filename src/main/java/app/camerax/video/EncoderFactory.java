package app.camerax.video;

/** Makes the encoders of a VideoEncoderSession. */
public final class EncoderFactory {}
