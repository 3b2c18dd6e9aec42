package app.lazy;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** A value created on first use, once, under a lock. */
public final class SynchronizedLazy<T> {
    private final Lazy<T> lazy;

    public SynchronizedLazy(Function0<T> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public boolean isInitialized() {
        return lazy.isInitialized();
    }

    public T getValue() {
        return lazy.getValue();
    }
}
