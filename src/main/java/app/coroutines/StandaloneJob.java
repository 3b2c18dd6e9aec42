package app.coroutines;

import java.util.concurrent.CancellationException;

/** A Job backed by a coroutine job with no parent. */
public final class StandaloneJob implements Job {
    public final kotlinx.coroutines.Job job = kotlinx.coroutines.JobKt.Job(null);

    @Override
    public void cancel(CancellationException cause) {
        job.cancel(cause);
    }
}
