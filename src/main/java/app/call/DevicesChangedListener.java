package app.call;

import M4.l_2;

import N4.k_2;

import Y3.i_2;

import Z4.p;

import java.util.List;

/** Receives the current device list and refreshes the route when the session is still registered. */
public final class DevicesChangedListener implements p {
  public final AudioDeviceChannel manager;
  public final long generation;

  public DevicesChangedListener(AudioDeviceChannel manager, long generation) {
    this.manager = manager;
    this.generation = generation;
  }

  @Override
  public Object g(Object devices, Object __) {
    Iterable<i_2> routes = (List<i_2>) devices;
    a5.h.e(routes, "devices");
    // A stale generation or an unregistered session leaves both the routes and their labels
    // untouched.
    if ((manager.generation != generation) || !manager.registered) return l_2.a;
    manager.routes = k_2.l0(routes);
    for (i_2 route : routes) {
      // A route keeps the first label it gets; the counter increments before use, so the first
      // label is legacy-1.
      if (manager.legacyIds.get(route) == null) {
        manager.legacyIds.put(route, "legacy-" + (++manager.legacyCounter));
      }
    }
    manager.notifyRouteChanged();
    return l_2.a;
  }
}
