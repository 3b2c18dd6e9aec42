package app.camerax.core;

import app.media.util.PipeComponents;

import android.os.HandlerThread;

import java.util.concurrent.Executor;

/** A camera's pipe components, with the thread and executor its work runs on. */
public final class CameraInstance {
    public final PipeComponents components;
    public final HandlerThread handlerThread;
    public final Executor executor;

    public CameraInstance(PipeComponents components, HandlerThread handlerThread, Executor executor) {
        this.components = components;
        this.handlerThread = handlerThread;
        this.executor = executor;
    }
}
