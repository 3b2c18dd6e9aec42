package app.camerax.support;

import java.util.HashMap;
import java.util.Map;

/** Keeps the native instances known to the Dart side, by identifier. */
public class InstanceManager {
    private final Map<Long, Object> instances = new HashMap<>();

    public void addInstance(long identifier, Object instance) {
        instances.put(identifier, instance);
    }

    public boolean containsInstance(Object instance) {
        return instances.containsValue(instance);
    }
}
