package app.concurrent;

import com.google.common.util.concurrent.SettableFuture;

/** Completes its future once, with a value or a failure. */
public final class Completer {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable error) {
        return future.setException(error);
    }
}
