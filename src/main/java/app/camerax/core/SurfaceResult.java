package app.camerax.core;

import android.view.Surface;

/** What became of a provided surface: 0 used, 1 cancelled, 2 invalid, 3 already provided, 4 not provided. */
public final class SurfaceResult {
  public final int resultCode;
  public final Surface surface;

  public SurfaceResult(int resultCode, Surface surface) {
    this.resultCode = resultCode;
    this.surface = surface;
  }
}
