package app.camerax.core;

/** A captured image; whoever receives it last closes it. */
public interface ImageProxy {
    void close();
}
