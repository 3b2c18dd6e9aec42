/*
 * Answers a camera's SurfaceRequest by providing a surface for it.
 */
package app.camerax.core;

public interface SurfaceProvider {
    void provideSurface(SurfaceRequest request);
}
