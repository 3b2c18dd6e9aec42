package app.camerax.video;

import app.camerax.encoder.EncoderImpl;

import android.view.Surface;

import java.util.concurrent.Executor;

/** A video encoder and the surface it takes frames from; state 4 once the surface is provided. */
public final class VideoEncoderSession {
    public final EncoderFactory encoderFactory;
    public final Executor executor;
    public final Executor sequentialExecutor;
    public EncoderImpl videoEncoder;
    public Surface activeSurface;
    public int state;

    public VideoEncoderSession(EncoderFactory encoderFactory, Executor executor, Executor sequentialExecutor) {
        this.encoderFactory = encoderFactory;
        this.executor = executor;
        this.sequentialExecutor = sequentialExecutor;
    }
}
