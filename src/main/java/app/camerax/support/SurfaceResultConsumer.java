/*
 * Reacts to the result of handing a Surface to a camera surface request by releasing what was
 * allocated for it. Kind 0 releases the preview surface on every result and, for any code other
 * than 0, 1, 3 or 4, posts an error text to the main thread through the preview API. Kind 1
 * detaches and releases an effect renderer's surface texture and surface, then lowers the
 * renderer's pending count before asking it to release itself when idle.
 */
package app.camerax.support;

import app.camera.ProxyDelegate;
import app.camerax.core.SurfaceResult;
import app.camerax.effect.EffectRenderer;
import app.util.ValueConsumer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Kind 0 handles a preview surface result, where attachment holds a PreviewProxyApi. Kind 1
 * releases an EffectRenderer input, where attachment holds a SurfaceTexture.
 */
public final class SurfaceResultConsumer implements ValueConsumer {
    public final int kind;
    public final Object owner;
    public final Object attachment;
    public final Surface surface;

    public SurfaceResultConsumer(ProxyDelegate delegate, Surface surface, PreviewProxyApi api) {
        this.kind = 0;
        this.owner = delegate;
        this.surface = surface;
        this.attachment = api;
    }

    @Override
    public final void accept(Object value) {
        boolean unusable = false;
        SurfaceResult result = (SurfaceResult) value;
        switch (this.kind) {
            case 0:
                ((ProxyDelegate) this.owner).getClass();
                surface.release();
                int code = result.resultCode;
                // Code 2 yields the unusable-surface text; any other unlisted code, such as 7,
                // yields "7: Attempt to provide a surface resulted with unrecognizable code."
                if (code != 0 && code != 1 && code != 3 && code != 4) {
                    if (code == 2) {
                        unusable = true;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(code);
                    sb.append(unusable ? ": Provided surface could not be used by the camera." : ": Attempt to provide a surface resulted with unrecognizable code.");
                    PreviewProxyApi api = (PreviewProxyApi) this.attachment;
                    api.pigeonApi.registrar.runOnMainThread(new DeferredTask(2, api, sb.toString()));
                }
                return;
            default:
                EffectRenderer renderer = (EffectRenderer) this.owner;
                renderer.getClass();
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.attachment;
                // The frame listener is cleared before the texture is released, so no further
                // frame callback is routed to this renderer.
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture.release();
                this.surface.release();
                // The count drops before releaseIfIdle runs, so that check already sees this
                // surface as gone.
                renderer.pendingSurfaces--;
                renderer.releaseIfIdle();
                return;
        }
    }

    public SurfaceResultConsumer(EffectRenderer renderer, SurfaceTexture surfaceTexture, Surface surface) {
        this.kind = 1;
        this.owner = renderer;
        this.attachment = surfaceTexture;
        this.surface = surface;
    }
}
