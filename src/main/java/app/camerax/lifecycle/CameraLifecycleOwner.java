package app.camerax.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/** A lifecycle owner the cameras bound to it follow. */
public final class CameraLifecycleOwner implements LifecycleOwner {
    public final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
