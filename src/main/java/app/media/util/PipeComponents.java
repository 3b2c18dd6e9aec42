/*
 * Groups a camera pipe's frame tracker, presence source and lazily built graph holder with a
 * shared released flag.
 */
package app.media.util;

import app.camerax.graph.CameraGraphHolder;
import app.camerax.pipe.FrameTracker;
import app.camerax.presence.CameraPresenceSource;
import app.lazy.SynchronizedLazy;

import java.util.concurrent.atomic.AtomicBoolean;

/** The parts of a camera pipe, released together once. */
public final class PipeComponents {
    /**
     * Starts false. As an AtomicBoolean, a compareAndSet from false to true succeeds for one
     * caller only.
     */
    public final AtomicBoolean released = new AtomicBoolean();
    public final FrameTracker frameTracker;
    public final CameraPresenceSource presenceSource;
    /**
     * The holder is built on the first getValue, and isInitialized checks for it without building
     * it.
     */
    public final SynchronizedLazy<CameraGraphHolder> graphLazy;

    public PipeComponents(FrameTracker frameTracker, CameraPresenceSource presenceSource, SynchronizedLazy<CameraGraphHolder> graphLazy) {
        this.frameTracker = frameTracker;
        this.presenceSource = presenceSource;
        this.graphLazy = graphLazy;
    }
}
