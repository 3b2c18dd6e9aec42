package app.camerax.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** Runs camera work on its service; the service is shut down under lock. */
public final class CameraExecutor implements Executor {
    public final Object lock = new Object();
    public final ExecutorService service;

    public CameraExecutor(ExecutorService service) {
        this.service = service;
    }

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }
}
