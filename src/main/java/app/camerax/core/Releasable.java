/*
 * Something whose held resources are given up by calling release.
 */
package app.camerax.core;

public interface Releasable {
    void release();
}
