package app.platform;

import com.google.android.gms.location.LocationRequest;

/** Starts location updates once the location settings allow it. */
public class LocationRequestHandler {
  public final int requestCode;
  public final LocationRequest settingsRequest;
  public LocationRequest startedRequest;

  public LocationRequestHandler(int requestCode, LocationRequest settingsRequest) {
    this.requestCode = requestCode;
    this.settingsRequest = settingsRequest;
  }

  /** Location updates start with the given request. */
  public void completeRequest(LocationRequest request) {
    startedRequest = request;
  }
}
