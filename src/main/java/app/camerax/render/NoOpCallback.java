package app.camerax.render;

/** A callback that does nothing. */
public final class NoOpCallback implements Runnable {
    public final int kind;

    public NoOpCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {}
}
