package app.platform;

import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;

/** Requests location updates from the fused provider once the location settings allow it. */
public class LocationRequestHandler {
  public final LocationRequest request;
  private final FusedLocationProviderClient client;
  private final LocationCallback callback;

  public LocationRequestHandler(
      FusedLocationProviderClient client, LocationRequest request, LocationCallback callback) {
    this.client = client;
    this.request = request;
    this.callback = callback;
  }

  /** Updates are delivered to the callback on the main looper. */
  public void startUpdates(LocationRequest request) {
    client.requestLocationUpdates(request, callback, Looper.getMainLooper());
  }
}
