package app.camerax.core;

import android.view.Surface;

/** What became of a surface handed to a SurfaceRequest. */
public final class SurfaceResult {
    /** The surface was used and is no longer needed. */
    public static final int RESULT_SURFACE_USED_SUCCESSFULLY = 0;

    public final int resultCode;
    public final Surface surface;

    public SurfaceResult(int resultCode, Surface surface) {
        this.resultCode = resultCode;
        this.surface = surface;
    }
}
