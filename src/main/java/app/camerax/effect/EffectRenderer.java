package app.camerax.effect;

import app.camerax.render.GlRenderer;

import java.util.concurrent.Executor;

/** A GlRenderer for effects; once release is requested it releases when no input surface is pending. */
public final class EffectRenderer extends GlRenderer {
    public int pendingSurfaces;
    public boolean releaseRequested;
    public boolean released;

    public EffectRenderer(Executor glExecutor) {
        super(glExecutor);
    }

    public void releaseIfIdle() {
        if (releaseRequested && pendingSurfaces == 0) {
            released = true;
        }
    }
}
