package app.camerax.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** The cameras whose use cases are coordinated. */
public final class CameraCoordinator {
    public final List<LifecycleCamera> cameras = new ArrayList<>();
}
