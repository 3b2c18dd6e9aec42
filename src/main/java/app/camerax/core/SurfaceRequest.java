package app.camerax.core;

import app.util.ValueConsumer;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

/**
 * A camera's request for a surface of the given resolution and format. The provided surface's
 * result (a SurfaceResult) goes to resultListener on resultExecutor.
 */
public class SurfaceRequest {
  public final Size resolution;
  public final int format;
  public Surface surface;
  public Executor resultExecutor;
  public ValueConsumer resultListener;

  public SurfaceRequest(Size resolution, int format) {
    this.resolution = resolution;
    this.format = format;
  }

  public void provideSurface(Surface surface, Executor executor, ValueConsumer listener) {
    this.surface = surface;
    this.resultExecutor = executor;
    this.resultListener = listener;
  }
}
