package app.camerax.future;

import java.util.concurrent.ExecutionException;

/** A result that may not be ready yet; get waits for it. */
public interface PendingResult {
    Object get() throws InterruptedException, ExecutionException;
}
