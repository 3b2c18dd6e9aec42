package app.coroutines;

import kotlinx.coroutines.CompletableJob;

/** Work that coroutines wait for until it is completed. */
public final class PendingWork {
    public final CompletableJob job = kotlinx.coroutines.JobKt.Job(null);
}
