/*
 * Completes the coroutine job of a PendingWork, releasing anything waiting on it.
 */
package app.coroutines;

public final class CoroutineSupport {
    private CoroutineSupport() {}

    public static void complete(PendingWork work) {
        work.job.complete();
    }
}
