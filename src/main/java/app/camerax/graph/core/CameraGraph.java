/*
 * The graph a CameraGraphHolder keeps and finally closes.
 */
package app.camerax.graph.core;

public interface CameraGraph {
    void close();
}
