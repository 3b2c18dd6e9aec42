package app.camerax.pipe;

import java.util.ArrayList;
import java.util.List;

/** Tracks the frames in flight while active; its state is guarded by lock. */
public final class FrameTracker {
    public final Object lock = new Object();
    public final List<Object> pending = new ArrayList<>();
    public volatile boolean active = true;
    public Object current;
    public int count;
}
