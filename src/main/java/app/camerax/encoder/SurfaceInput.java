package app.camerax.encoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/** A video encoder's input: frames drawn to its surface. */
public final class SurfaceInput implements EncoderInput {
    private Surface surface;

    public Surface getSurface() {
        if (surface == null) {
            surface = new Surface(new SurfaceTexture(false));
        }
        return surface;
    }
}
