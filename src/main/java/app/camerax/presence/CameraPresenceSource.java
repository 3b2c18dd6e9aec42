package app.camerax.presence;

import app.coroutines.Job;

import java.util.concurrent.atomic.AtomicBoolean;

/** Collects the flow of available camera ids while collecting is set. */
public final class CameraPresenceSource {
    public final AtomicBoolean collecting = new AtomicBoolean();
    public Job collectionJob;
}
