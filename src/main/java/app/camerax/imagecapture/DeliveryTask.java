package app.camerax.imagecapture;

/** Hands a postview bitmap (kind 0) or the final image (kind 2) to the target's reply callback. */
public final class DeliveryTask implements Runnable {
    private final CaptureTarget target;
    private final Object value;
    public final int kind;

    public DeliveryTask(CaptureTarget target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        target.listener.callback.onResult(value);
    }
}
