package state;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A state shared between threads, changed atomically. */
public final class StateHolder {
    public static final AtomicReferenceFieldUpdater<StateHolder, Object> STATE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(StateHolder.class, Object.class, "state");

    public volatile Object state;

    public StateHolder(Object state) {
        this.state = state;
    }

    /** Sets the state to update only if it is still expect. */
    public boolean compareAndSetState(Object expect, Object update) {
        return STATE_UPDATER.compareAndSet(this, expect, update);
    }
}
