package app.camerax.lifecycle;

import app.util.ValueConsumer;

/** Passes each delivered value to its observer. */
public final class ObserverWrapper {
    private final ValueConsumer observer;

    public ObserverWrapper(ValueConsumer observer) {
        this.observer = observer;
    }

    public void deliver(Object value) {
        observer.accept(value);
    }
}
