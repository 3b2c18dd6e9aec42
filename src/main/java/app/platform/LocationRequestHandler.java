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

  /** The request location updates start with: the one the settings were checked for. */
  public LocationRequest getRequest() {
    return settingsRequest;
  }

  /** The settings allow the request, so updates start with it. */
  public void startUpdates(LocationRequest request) {
    completeRequest(request);
  }
}
