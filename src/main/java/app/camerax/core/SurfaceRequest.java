package app.camerax.core;

import android.util.Size;
import android.view.Surface;

import app.util.ValueConsumer;

import java.util.concurrent.Executor;

/**
 * A camera's request for a surface of a given size and format, and the binding of the surface
 * provided for it. Unbinding hands the surface back through the result listener.
 */
public class SurfaceRequest {
    /** Told the binding's new state; null once it is unbound. */
    public interface StateObserver {
        void update(Object state);
    }

    public final Size resolution;
    public final int format;
    public final StateObserver stateObserver;
    private Surface surface;
    private Executor executor;
    private ValueConsumer resultListener;

    public SurfaceRequest(Size resolution, int format, StateObserver stateObserver) {
        this.resolution = resolution;
        this.format = format;
        this.stateObserver = stateObserver;
    }

    /** Binds the surface; the listener gets its result on the executor once it is unbound. */
    public synchronized void provideSurface(Surface surface, Executor executor, ValueConsumer resultListener) {
        this.surface = surface;
        this.executor = executor;
        this.resultListener = resultListener;
    }

    /** Stops using the provided surface, if any, and reports it as used. */
    public void unbind() {
        Surface released;
        Executor resultExecutor;
        ValueConsumer listener;
        synchronized (this) {
            released = surface;
            resultExecutor = executor;
            listener = resultListener;
            surface = null;
        }
        if (released != null) {
            resultExecutor.execute(() -> listener.accept(new SurfaceResult(SurfaceResult.RESULT_SURFACE_USED_SUCCESSFULLY, released)));
        }
    }
}
