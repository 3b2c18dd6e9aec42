package app.camerax.lifecycle;

import androidx.lifecycle.LifecycleObserver;

/** Observes the lifecycle of a camera's owner. */
public final class LifecycleWatcher implements LifecycleObserver {}
