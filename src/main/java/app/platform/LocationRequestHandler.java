package app.platform;

import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import positioning.PositionCallback;

/** Starts location updates once the location settings allow it. */
public class LocationRequestHandler {
    public final int requestCode;
    public final LocationRequest settingsRequest;
    private final FusedLocationProviderClient client;
    private final LocationCallback locationCallback;

    public LocationRequestHandler(int requestCode, LocationRequest settingsRequest,
            FusedLocationProviderClient client, PositionCallback positionCallback) {
        this.requestCode = requestCode;
        this.settingsRequest = settingsRequest;
        this.client = client;
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                positionCallback.onPosition(result.getLastLocation());
            }
        };
    }

    /** Location updates start with the given request; each result's last location goes on. */
    public void completeRequest(LocationRequest request) {
        client.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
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
