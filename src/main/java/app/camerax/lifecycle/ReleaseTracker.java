package app.camerax.lifecycle;

import app.concurrent.Completer;

import java.util.HashSet;
import java.util.Set;

/** The cameras still releasing; the release completes when the last one is gone. */
public final class ReleaseTracker {
    public final Object lock = new Object();
    public final Set<LifecycleCamera> owners = new HashSet<>();
    public Completer releaseCompleter;
    public Object releaseFuture;
}
