/*
 * Copies each reported device list onto the channel, gives every newly seen device a "legacy-N"
 * id, then asks the channel to publish the route.
 */
package app.call;

import com.twilio.audioswitch.AudioDevice;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/** Receives the current device list and refreshes the route when the session is still registered. */
public final class DevicesChangedListener implements Function2<List<? extends AudioDevice>, AudioDevice, Unit> {
  public final AudioDeviceChannel manager;
  public final long generation;

  public DevicesChangedListener(AudioDeviceChannel manager, long generation) {
    this.manager = manager;
    this.generation = generation;
  }

  @Override
  public Unit invoke(List<? extends AudioDevice> devices, AudioDevice selectedDevice) {
    Iterable<AudioDevice> routes = (List<AudioDevice>) devices;
    Intrinsics.checkNotNullParameter(routes, "devices");
    // Updates from an older generation, or arriving after unregistering, return without touching
    // the channel's state.
    if ((manager.generation != generation) || !manager.registered) return Unit.INSTANCE;
    manager.routes = CollectionsKt.toList(routes);
    for (AudioDevice route : routes) {
      if (manager.legacyIds.get(route) == null) {
        // The counter is pre-incremented, so the first device gets legacy-1, and a device already
        // in the map keeps its id across later updates.
        manager.legacyIds.put(route, "legacy-" + (++manager.legacyCounter));
      }
    }
    manager.notifyRouteChanged();
    return Unit.INSTANCE;
  }
}
