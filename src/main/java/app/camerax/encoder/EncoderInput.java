package app.camerax.encoder;

/** Where an encoder takes its input from. */
public interface EncoderInput {}
