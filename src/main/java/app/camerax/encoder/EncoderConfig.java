/*
 * Carries the mime type EncoderImpl uses to choose an encoder input.
 */
package app.camerax.encoder;

public final class EncoderConfig {
    public final String mimeType;

    public EncoderConfig(String mimeType) {
        this.mimeType = mimeType;
    }
}
