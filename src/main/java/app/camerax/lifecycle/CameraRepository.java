/*
 * Gives the camera lifecycle code the shared use case registry, keyed by session.
 */
package app.camerax.lifecycle;

import app.camera.UseCaseRegistry;

public final class CameraRepository {
    public final UseCaseRegistry registry;

    public CameraRepository(UseCaseRegistry registry) {
        this.registry = registry;
    }
}
