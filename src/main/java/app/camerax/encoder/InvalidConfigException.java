/*
 * Thrown when an encoder config names a mime type that no input handles.
 */
package app.camerax.encoder;

public final class InvalidConfigException extends Exception {
    public InvalidConfigException(String message) {
        super(message);
    }
}
