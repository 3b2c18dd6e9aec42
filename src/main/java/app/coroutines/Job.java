/*
 * Lets a job be cancelled with a cause, as StandaloneJob does.
 */
package app.coroutines;

import java.util.concurrent.CancellationException;

public interface Job {
    void cancel(CancellationException cause);
}
