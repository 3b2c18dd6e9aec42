package app.camerax.lifecycle;

/** A camera bound to a lifecycle owner. */
public final class LifecycleCamera {
    private final CameraLifecycleOwner lifecycleOwner;

    public LifecycleCamera(CameraLifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public CameraLifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }
}
