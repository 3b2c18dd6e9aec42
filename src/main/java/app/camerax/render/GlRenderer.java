package app.camerax.render;

import app.camerax.core.RenderConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/** Runs its GL work on glExecutor; init takes the configuration once. */
public class GlRenderer {
    public final Executor glExecutor;
    public RenderConfig config;

    public GlRenderer(Executor glExecutor) {
        this.glExecutor = glExecutor;
    }

    public void init(RenderConfig config) {
        if (this.config != null) {
            throw new IllegalStateException("GlRenderer is already initialized.");
        }
        this.config = config;
    }

    /** Runs task on the GL executor, or onRejected when that executor takes no more work. */
    public void runSafely(Runnable task, Runnable onRejected) {
        try {
            glExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            onRejected.run();
        }
    }
}
