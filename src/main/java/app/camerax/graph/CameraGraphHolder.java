/*
 * Keeps a camera graph behind an AtomicReference, along with the lock and closed flag used when
 * closing it.
 */
package app.camerax.graph;

import app.camerax.graph.core.CameraGraph;

import java.util.concurrent.atomic.AtomicReference;

/** Holds a camera graph, closed at most once under lock. */
public final class CameraGraphHolder {
    public static final class Config {
        public final AtomicReference<CameraGraph> graphRef;

        /**
         * The graph goes into an AtomicReference, so it can be read or swapped out without taking
         * lock.
         */
        public Config(CameraGraph graph) {
            this.graphRef = new AtomicReference<>(graph);
        }
    }

    public final Object lock = new Object();
    public final Config config;
    public boolean closed;

    public CameraGraphHolder(Config config) {
        this.config = config;
    }
}
