package app.camerax.support;

import app.camerax.core.SurfaceResult;
import app.camerax.video.VideoEncoderSession;
import app.util.Logger;
import app.util.ValueConsumer;

/**
 * Kind 5 handles the result for the encoder surface a VideoEncoderSession provided: once the
 * camera is done with it, the session no longer holds it as its active surface.
 */
public final class ResultListener implements ValueConsumer {
    public final Object owner;
    public final int kind;

    public ResultListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        VideoEncoderSession session = (VideoEncoderSession) owner;
        SurfaceResult result = (SurfaceResult) value;
        Logger.d("VideoEncoderSession", "Surface can be closed: " + result.surface + ", code " + result.resultCode);
        if (result.surface == session.activeSurface) {
            session.activeSurface = null;
        }
    }
}
