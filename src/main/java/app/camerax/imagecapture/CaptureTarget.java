package app.camerax.imagecapture;

import app.camera.MessageBridge;

import java.util.concurrent.Executor;

/** Where a capture's results go: listener, called on executor. */
public final class CaptureTarget {
    public final Executor executor;
    public final MessageBridge listener;

    public CaptureTarget(Executor executor, MessageBridge listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
