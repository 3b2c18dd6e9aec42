/*
 * Runs a renderer's one-time init as a Runnable and reports the outcome through a Completer, with
 * null on success, so whoever holds the completer learns when init has finished.
 */
package app.camerax.core;

import app.camerax.render.GlRenderer;
import app.concurrent.Completer;

/** Initialises the renderer with its configuration, then completes with null or the failure. */
public final class GlInitTask implements Runnable {
    private final GlRenderer renderer;
    private final RenderConfig config;
    private final Completer completer;

    public GlInitTask(GlRenderer renderer, RenderConfig config, Completer completer) {
        this.renderer = renderer;
        this.config = config;
        this.completer = completer;
    }

    @Override
    public void run() {
        try {
            renderer.init(config);
            completer.set(null);
        } catch (RuntimeException e) {
            // A second init throws IllegalStateException, which fails the completer here instead
            // of escaping run.
            completer.setException(e);
        }
    }
}
