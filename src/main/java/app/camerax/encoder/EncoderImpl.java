/*
 * Picks an encoder's input from the prefix of the config's mime type.
 */
package app.camerax.encoder;

import java.util.concurrent.Executor;

/** An encoder: video takes its input from a surface, audio from buffers. */
public final class EncoderImpl {
    public final EncoderInput encoderInput;

    public EncoderImpl(Executor executor, EncoderConfig config, int inputFormat) throws InvalidConfigException {
        // For example, "video/avc" gets a SurfaceInput and "audio/mp4a-latm" a buffer input, while
        // "image/jpeg" matches neither prefix and throws.
        if (config.mimeType.startsWith("video/")) {
            encoderInput = new SurfaceInput();
        } else if (config.mimeType.startsWith("audio/")) {
            encoderInput = new EncoderInput() {};
        } else {
            throw new InvalidConfigException("Unsupported mime type: " + config.mimeType);
        }
    }
}
