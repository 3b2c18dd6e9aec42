package app.camerax.support;

import java.util.HashMap;
import java.util.Map;

/** Keeps the native instances the Dart side refers to, each under its identifier. */
public class InstanceManager {
  private final Map<Long, Object> instances = new HashMap<>();

  /** Registers the instance under the identifier the Dart side chose for it. */
  public synchronized void addInstance(long identifier, Object instance) {
    instances.put(identifier, instance);
  }

  /** Whether this very instance is registered. */
  public synchronized boolean containsInstance(Object instance) {
    for (Object registered : instances.values()) {
      if (registered == instance) return true;
    }
    return false;
  }
}
